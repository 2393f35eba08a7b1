/*
 * Shows a dialog for choosing an icon from one of nine icon collections, or for uploading an image
 * file instead. The constructor fills a list box with translated collection names. Choosing a
 * collection rebuilds a grid of clickable icon spans and marks the icon whose name matches the
 * current selection. The starting collection is taken from the part of the initial icon name
 * before ":". Clicking an icon moves the selected style to it and enables the select button. An
 * upload is streamed into the JVM temp folder, and the subclass is then told through importingData
 * or importingDataError.
 */
package org.belledex.vaadin.dvirtual.ui.applications;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.listbox.ListBox;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.upload.Receiver;
import com.vaadin.flow.component.upload.Upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.icons.BrandsIcon;
import org.belledex.vaadin.dvirtual.icons.EntypoIcon;
import org.belledex.vaadin.dvirtual.icons.FeatherIcon;
import org.belledex.vaadin.dvirtual.icons.IcomoonIcon;
import org.belledex.vaadin.dvirtual.icons.IconicIcon;
import org.belledex.vaadin.dvirtual.icons.JqueryuiIcon;
import org.belledex.vaadin.dvirtual.icons.TypIcon;
import org.belledex.vaadin.dvirtual.icons.WpzoomIcon;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogEditUtil;

public abstract class ApplicationIconsDialog extends DialogEditUtil {

	private static final long serialVersionUID = -8720878152766374267L;

	private static final int FORM_COLUMNS = 1;
	/**
	 * Maximum upload size in bytes, as Upload.setMaxFileSize expects; larger files are rejected
	 * and reported through the file-rejected listener.
	 */
	private static final int MAX_FILE_SIZE = 1000000;
	private static final int MAX_FILES = 1;

	private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";
	private static final String ATTRIBUTE_ICON = "icon";
	private static final String ATTRIBUTE_THEME = "theme";
	private static final String ATTRIBUTE_THEME_VALUE = "dark";
	private static final String DIALOG_BUTTONS_CLASS = "edit-dialog-buttons";
	private static final String DIALOG_CLASS = "edit-dialog";
	private static final String FILE_TYPE_GIF = "image/gif";
	private static final String FILE_TYPE_JPEG = "image/jpeg";
	private static final String FILE_TYPE_JPG = "image/jpg";
	private static final String FILE_TYPE_PNG = "image/png";
	private static final String FORM_MINIMAL_WIDTH = "0";
	private static final String ICON_BORDER_CLASS = "icon-border";
	private static final String ICON_SELECTED_CLASS = "icon-selected";
	/**
	 * Returned by getSelectedIconName when the selected icon carries no id.
	 */
	private static final String ICON_NAME_EMPTY = "";
	/**
	 * Icon names are collection-qualified, so "entypo:x" yields the collection "entypo".
	 */
	private static final String ICON_NAME_SEPARATOR = ":";
	private static final String ICONS_LAYOUT_CLASS = "icons-layout";
	private static final String STYLE_BORDER = "border";
	private static final String STYLE_BORDER_VALUE = "1px solid var(--lumo-body-text-color)";
	private static final String STYLE_DISPLAY = "display";
	private static final String STYLE_DISPLAY_BLOCK_VALUE = "block";
	private static final String STYLE_DISPLAY_NONE_VALUE = "none";
	private static final String STYLE_MARGIN_LEFT = "margin-left";
	private static final String STYLE_MARGIN_VALUE = "0px";
	private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";
	/**
	 * Read once when the class loads; every uploaded file is written here and this folder is
	 * passed to importingData.
	 */
	private static final String TEMPORARY_FOLDER = System.getProperty("java.io.tmpdir");
	private static final String VAADIN_ICON_COLLECTION_NAME = "vaadin";
	private static final String VAADIN_ICON_DESCRIPTION = "Vaadin";

	/**
	 * Initial icon name; getSelectedIconName returns it until some icon becomes selected.
	 */
	private String iconName = null;
	private Button importSelectFileButton = null;
	private Button selectButton = null;
	/**
	 * Also set while a collection is rebuilt, when an icon's name matches. After switching to a
	 * collection with no match, it still points to the icon from the previous grid, so its name is
	 * kept.
	 */
	private Icon selectedIcon = null;
	private Upload upload = null;
	private VirtualUtil virtualUtil = null;

	public ApplicationIconsDialog(final String iconName, final VirtualUtil virtualUtil) {
		super();
		this.iconName = iconName;
		this.virtualUtil = virtualUtil;
		selectButton = new Button(virtualUtil.getTranslation("button.icon"));
		// Enabled only by setSelectedIcon, that is, by a user click. A match found while a grid is
		// rebuilt does not enable it.
		selectButton.setEnabled(false);
		selectButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);
		// Only closes the dialog; the choice remains readable through getSelectedIcon and
		// getSelectedIconName.
		selectButton.addClickListener(event -> {
			close();
		});
		selectButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		selectButton.getStyle().set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE);
		final Button closeButton = new Button(virtualUtil.getTranslation("button.close"), event -> {
			close();
		});
		closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		// Builds a fresh hidden Upload each time, then clicks its upload button on the client side
		// to open the file chooser directly.
		final Button uploadButton = new Button(virtualUtil.getTranslation("button.upload.icon"), event -> {
			addImportDataComponent();
			importSelectFileButton.clickInClient();
		});
		uploadButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);
		HorizontalLayout buttonsLayout = new HorizontalLayout(selectButton, uploadButton, closeButton);
		buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		buttonsLayout.setMargin(true);
		buttonsLayout.setPadding(true);
		buttonsLayout.setSpacing(true);
		buttonsLayout.addClassName(DIALOG_BUTTONS_CLASS);
		HorizontalLayout iconsLayout = new HorizontalLayout();
		iconsLayout.setMargin(false);
		iconsLayout.setPadding(false);
		iconsLayout.setSpacing(false);
		iconsLayout.setSizeUndefined();
		iconsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		iconsLayout.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_BLOCK_VALUE);
		VerticalLayout verticalLayout = new VerticalLayout(iconsLayout);
		verticalLayout.addClassName(ICONS_LAYOUT_CLASS);
		final String brandsIcons = virtualUtil.getTranslation("icons", "Brands");
		final String entypoIcons = virtualUtil.getTranslation("icons", "Entypo");
		final String featherIcons = virtualUtil.getTranslation("icons", "Feather");
		final String icomoonIcons = virtualUtil.getTranslation("icons", "Icomoon");
		final String iconicIcons = virtualUtil.getTranslation("icons", "Iconic");
		final String jqueryuiIcons = virtualUtil.getTranslation("icons", "jQuery UI");
		final String typiconIcons = virtualUtil.getTranslation("icons", "Typicons");
		final String vaadinIcons = virtualUtil.getTranslation("icons", VAADIN_ICON_DESCRIPTION);
		final String wpzoomIcons = virtualUtil.getTranslation("icons", "Wpzoom");
		// Shared across listener runs and cleared each time, so it holds only the spans of the
		// collection shown last.
		final List<Span> iconSpans = new ArrayList<>();
		final ListBox<String> iconsListBox = new ListBox<>();
		iconsListBox.setItems(brandsIcons, entypoIcons, featherIcons, icomoonIcons, iconicIcons, jqueryuiIcons,
				typiconIcons, vaadinIcons, wpzoomIcons);
		iconsListBox.getElement().getStyle().set(STYLE_BORDER, STYLE_BORDER_VALUE);
		// Compares the chosen value with the translated names, so the branch depends on the
		// translations, not on fixed keys.
		iconsListBox.addValueChangeListener(event -> {
			final String value = event.getValue();
			iconSpans.clear();
			if (StringUtils.equals(value, brandsIcons)) {
				for (final BrandsIcon ic : BrandsIcon.values()) {
					final Icon icon = ic.create();
					icon.setId(ic.getIconName());
					// getSelectedIconName is re-evaluated for each icon. Once a match sets
					// selectedIcon to the new icon, later comparisons use its id, which is the
					// same name.
					setIconSelected(icon, getSelectedIconName().equals(ic.getIconName()));
					final Span iconSpan = new Span(icon);
					iconSpans.add(iconSpan);
					iconSpan.addClickListener(clickEvent -> {
						setSelectedIcon(icon);
					});
				}
			} else if (StringUtils.equals(value, entypoIcons)) {
				for (final EntypoIcon ic : EntypoIcon.values()) {
					final Icon icon = ic.create();
					icon.setId(ic.getIconName());
					setIconSelected(icon, getSelectedIconName().equals(ic.getIconName()));
					final Span iconSpan = new Span(icon);
					iconSpans.add(iconSpan);
					iconSpan.addClickListener(clickEvent -> {
						setSelectedIcon(icon);
					});
				}
			} else if (StringUtils.equals(value, featherIcons)) {
				for (final FeatherIcon ic : FeatherIcon.values()) {
					final Icon icon = ic.create();
					icon.setId(ic.getIconName());
					setIconSelected(icon, getSelectedIconName().equals(ic.getIconName()));
					final Span iconSpan = new Span(icon);
					iconSpans.add(iconSpan);
					iconSpan.addClickListener(clickEvent -> {
						setSelectedIcon(icon);
					});
				}
			} else if (StringUtils.equals(value, icomoonIcons)) {
				for (final IcomoonIcon ic : IcomoonIcon.values()) {
					final Icon icon = ic.create();
					icon.setId(ic.getIconName());
					setIconSelected(icon, getSelectedIconName().equals(ic.getIconName()));
					final Span iconSpan = new Span(icon);
					iconSpans.add(iconSpan);
					iconSpan.addClickListener(clickEvent -> {
						setSelectedIcon(icon);
					});
				}
			} else if (StringUtils.equals(value, iconicIcons)) {
				for (final IconicIcon ic : IconicIcon.values()) {
					final Icon icon = ic.create();
					icon.setId(ic.getIconName());
					setIconSelected(icon, getSelectedIconName().equals(ic.getIconName()));
					final Span iconSpan = new Span(icon);
					iconSpans.add(iconSpan);
					iconSpan.addClickListener(clickEvent -> {
						setSelectedIcon(icon);
					});
				}
			} else if (StringUtils.equals(value, jqueryuiIcons)) {
				for (final JqueryuiIcon ic : JqueryuiIcon.values()) {
					final Icon icon = ic.create();
					icon.setId(ic.getIconName());
					setIconSelected(icon, getSelectedIconName().equals(ic.getIconName()));
					final Span iconSpan = new Span(icon);
					iconSpans.add(iconSpan);
					iconSpan.addClickListener(clickEvent -> {
						setSelectedIcon(icon);
					});
				}
			} else if (StringUtils.equals(value, typiconIcons)) {
				for (final TypIcon ic : TypIcon.values()) {
					final Icon icon = ic.create();
					icon.setId(ic.getIconName());
					setIconSelected(icon, getSelectedIconName().equals(ic.getIconName()));
					final Span iconSpan = new Span(icon);
					iconSpans.add(iconSpan);
					iconSpan.addClickListener(clickEvent -> {
						setSelectedIcon(icon);
					});
				}
			} else if (StringUtils.equals(value, wpzoomIcons)) {
				for (final WpzoomIcon ic : WpzoomIcon.values()) {
					final Icon icon = ic.create();
					icon.setId(ic.getIconName());
					setIconSelected(icon, getSelectedIconName().equals(ic.getIconName()));
					final Span iconSpan = new Span(icon);
					iconSpans.add(iconSpan);
					iconSpan.addClickListener(clickEvent -> {
						setSelectedIcon(icon);
					});
				}
			} else if (StringUtils.equals(value, vaadinIcons)) {
				// Vaadin's enum has no getIconName, so the name and id come from the element's
				// icon attribute instead.
				for (final VaadinIcon ic : VaadinIcon.values()) {
					final Icon icon = ic.create();
					// Vaadin icons carry their collection-qualified name in the "icon" attribute
					final String name = icon.getElement().getAttribute(ATTRIBUTE_ICON);
					icon.setId(name);
					setIconSelected(icon, getSelectedIconName().equals(name));
					final Span iconSpan = new Span(icon);
					iconSpans.add(iconSpan);
					iconSpan.addClickListener(clickEvent -> {
						setSelectedIcon(icon);
					});
				}
			}
			// Old spans are removed before the new ones are added, so switching collections
			// replaces the grid rather than appending to it.
			iconsLayout.removeAll();
			iconsLayout.add(iconSpans.toArray(Span[]::new));
		});
		// iconName must not be null here, because it is split directly. A name without ":" gives
		// the whole string, which usually falls to the default case.
		final String iconCollection = getIconCollectionName(iconName);
		// The value-change listener is already registered, so this setValue fills the grid during
		// construction.
		switch (iconCollection) {
			case "brands":
				iconsListBox.setValue(brandsIcons);
				break;
			case "entypo":
				iconsListBox.setValue(entypoIcons);
				break;
			case "feather":
				iconsListBox.setValue(featherIcons);
				break;
			case "icomoon":
				iconsListBox.setValue(icomoonIcons);
				break;
			case "iconic":
				iconsListBox.setValue(iconicIcons);
				break;
			case "jqueryui":
				iconsListBox.setValue(jqueryuiIcons);
				break;
			case "typicons":
				iconsListBox.setValue(typiconIcons);
				break;
			case "wpzoom":
				iconsListBox.setValue(wpzoomIcons);
				break;
			case VAADIN_ICON_COLLECTION_NAME:
				iconsListBox.setValue(vaadinIcons);
				break;
			// Unknown collections fall back to the Vaadin set, the same as an explicit "vaadin"
			// prefix.
			default:
				iconsListBox.setValue(vaadinIcons);
				break;
		}
		HorizontalLayout layout = new HorizontalLayout(iconsListBox, verticalLayout);
		layout.setMargin(false);
		layout.setPadding(false);
		layout.setSpacing(true);
		// The icon area takes the remaining width; the list box keeps its own width.
		layout.expand(verticalLayout);
		setFormLayout(new FormLayout(layout, buttonsLayout));
		getFormLayout().setClassName(DIALOG_CLASS);
		// One column at any width, with labels on top.
		getFormLayout().setResponsiveSteps(new FormLayout.ResponsiveStep(FORM_MINIMAL_WIDTH, FORM_COLUMNS,
				FormLayout.ResponsiveStep.LabelsPosition.TOP));
		getFormLayout().setWidth(STYLE_WIDTH_100PERCENT_VALUE);
		add(getFormLayout());
	}

	/**
	 * Called after a successful upload with the temp folder and the unique file name the receiver
	 * wrote.
	 */
	public abstract void importingData(String folder, String fileName);

	/**
	 * Called with the failure reason or the rejection message from the Upload.
	 */
	public abstract void importingDataError(String errorMessage);

	/**
	 * Creates the hidden Upload and its trigger button. Any earlier Upload is removed first, so at
	 * most one is attached.
	 */
	private void addImportDataComponent() {
		if (Objects.nonNull(upload)) {
			remove(upload);
		}
		importSelectFileButton = new Button(virtualUtil.getTranslation("button.import"));
		// One-element array so the receiver lambda can store the generated name and the succeeded
		// listener can read it; each new upload overwrites it.
		final String[] storedFileName = new String[1];
		upload = new Upload((fileName, mimeType) -> {
			// Only the last path element of the client's file name is kept, behind a unique prefix,
			// so the file is written directly into the temp folder under its own name.
			storedFileName[0] = UUID.randomUUID() + "_" + new File(fileName).getName();
			final File tmpFile = new File(TEMPORARY_FOLDER, storedFileName[0]);
			try {
				return new FileOutputStream(tmpFile);
			} catch (final FileNotFoundException exception) {
				return null;
			}
		});
		// Restricts input to one GIF, JPEG or PNG file of at most MAX_FILE_SIZE bytes, picked only
		// through the file chooser.
		upload.setDropAllowed(false);
		upload.setAcceptedFileTypes(FILE_TYPE_GIF, FILE_TYPE_JPEG, FILE_TYPE_JPG, FILE_TYPE_PNG);
		upload.setMaxFiles(MAX_FILES);
		upload.setMaxFileSize(MAX_FILE_SIZE);
		// Ties the hidden Upload to importSelectFileButton, which is what clickInClient in the
		// upload button's listener targets.
		upload.setUploadButton(importSelectFileButton);
		upload.setSizeUndefined();
		// Hidden, since the Upload is driven only through the separate upload button.
		upload.getStyle().set(STYLE_DISPLAY, STYLE_DISPLAY_NONE_VALUE);
		upload.addFailedListener(event -> {
			importingDataError(event.getReason().getMessage());
		});
		upload.addFileRejectedListener(event -> {
			importingDataError(event.getErrorMessage());
		});
		upload.addSucceededListener(event -> {
			// Uses the name chosen by the receiver, so the subclass gets the name of the file that
			// was actually written.
			importingData(TEMPORARY_FOLDER, storedFileName[0]);
		});
		add(upload);
	}

	/**
	 * Returns the text before the first separator; "typicons:a:b" gives "typicons".
	 */
	private String getIconCollectionName(final String iconCollectionName) {
		return iconCollectionName.split(ICON_NAME_SEPARATOR)[0];
	}

	/**
	 * Swaps the two style classes: selected adds icon-selected and removes icon-border, and the
	 * reverse otherwise. Only a true value updates selectedIcon, so unmarking leaves the field
	 * unchanged.
	 */
	private void setIconSelected(final Icon icon, final boolean selected) {
		icon.addClassName(selected ? ICON_SELECTED_CLASS : ICON_BORDER_CLASS);
		icon.removeClassName(!selected ? ICON_SELECTED_CLASS : ICON_BORDER_CLASS);
		selectedIcon = selected ? icon : selectedIcon;
	}

	/**
	 * Before any icon is selected this returns the initial name. After that it returns the
	 * selected icon's id, which is the collection-qualified name set when the grid was built.
	 */
	public String getSelectedIconName() {
		if (Objects.isNull(selectedIcon)) {
			return iconName;
		}
		return selectedIcon.getId().orElse(ICON_NAME_EMPTY);
	}

	public Icon getSelectedIcon() {
		return selectedIcon;
	}

	/**
	 * Ignores null. Otherwise it unmarks the previous icon, marks the new one and enables the
	 * select button.
	 */
	public void setSelectedIcon(final Icon icon) {
		if (Objects.nonNull(icon)) {
			if (Objects.nonNull(selectedIcon)) {
				setIconSelected(selectedIcon, false);
			}
			setIconSelected(icon, true);
			selectButton.setEnabled(true);
			selectedIcon = icon;
		}
	}

	public Button getSelectButton() {
		return selectButton;
	}

	/**
	 * Drops the Upload and its button, so the next upload click builds fresh ones.
	 */
	@Override
	protected void onDetach(final DetachEvent detachEvent) {
		if (Objects.nonNull(upload)) {
			remove(upload);
			importSelectFileButton = null;
			upload = null;
		}
	}

}
