package org.belledex.vaadin.dvirtual.ui.bars.options;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import java.io.Serializable;

import org.belledex.vaadin.dvirtual.icons.TypIcon;
import org.belledex.vaadin.dvirtual.runners.TooltipRunner;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.utils.dialog.DialogInfoUtil;

/**
 * The Class OptionsBar.
 */
public abstract class OptionsBar extends HorizontalLayout {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -76260764529370727L;

	/** The Constant CLASS_BUTTON_UNLOCKED. */
	private static final String CLASS_BUTTON_UNLOCKED = "unlocked";

	/** The Constant CLASS_FULL_SCREEN. */
	private static final String CLASS_FULL_SCREEN = "fullscreen";

	/** The Constant CLASS_OPTIONS_BAR. */
	private static final String CLASS_OPTIONS_BAR = "options-bar";

	/** The full screen. */
	private boolean fullScreen = false;

	/** The arrange windows button. */
	private Button arrangeWindowsButton = null;

	/** The download button. */
	private Button downloadButton = null;

	/** The full screen button. */
	private Button fullScreenButton = null;

	/** The screenshot button. */
	private Button screenshotButton = null;

	/** The upload button. */
	private Button uploadButton = null;

	/**
	 * Instantiates a new options bar.
	 *
	 * @param virtualUtil the virtual instance basic helper
	 */
	protected OptionsBar(VirtualUtil virtualUtil) {
		setMargin(false);
		setPadding(false);
		setSpacing(true);
		setSizeUndefined();
		addClassName(CLASS_OPTIONS_BAR);
		final Icon arrangeWindowsdButtonIcon = TypIcon.TH_LARGE_OUTLINE.create();
		arrangeWindowsButton = new Button(null, arrangeWindowsdButtonIcon,
				(ComponentEventListener<ClickEvent<Button>> & Serializable) event -> arrangeWindows());
		// New buttons start unlocked, so they count as disabled until a setter enables them.
		arrangeWindowsButton.addClassName(CLASS_BUTTON_UNLOCKED);
		if (virtualUtil.isTooltipsVisible()) {
			// UI.getCurrent() is read here, on the thread building the bar, and handed to the
			// runner, which is then started through the service.
			final TooltipRunner tooltipRunner = new TooltipRunner(arrangeWindowsButton,
					virtualUtil.getTranslation("button.windows.arrange"), UI.getCurrent());
			virtualUtil.startRunnerService(tooltipRunner);
		}
		final Icon downloadButtonIcon = TypIcon.DOWNLOAD_OUTLINE.create();
		downloadButton = new Button(null, downloadButtonIcon,
				(ComponentEventListener<ClickEvent<Button>> & Serializable) event -> downloadFile());
		downloadButton.addClassName(CLASS_BUTTON_UNLOCKED);
		if (virtualUtil.isTooltipsVisible()) {
			final TooltipRunner tooltipRunner = new TooltipRunner(downloadButton,
					virtualUtil.getTranslation("button.download"), UI.getCurrent());
			virtualUtil.startRunnerService(tooltipRunner);
		}
		final Icon fullScreenButtonIcon = TypIcon.ARROW_MAXIMISE.create();
		fullScreenButton = new Button(null, fullScreenButtonIcon,
				(ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
					// While unlocked, the full screen button only opens an information dialog. It
					// never switches full screen itself.
					if (fullScreenButton.hasClassName(CLASS_BUTTON_UNLOCKED)) {
						final DialogInfoUtil infoInformation = new DialogInfoUtil(
								virtualUtil.getTranslation("bar.options.screen"),
								virtualUtil.getTranslation("button.close"));
						infoInformation.open();
					}
				});
		// Unlike the other buttons, this one starts without the "unlocked" class.
		fullScreenButton.addClassName(CLASS_FULL_SCREEN);
		if (virtualUtil.isTooltipsVisible()) {
			final TooltipRunner tooltipRunner = new TooltipRunner(fullScreenButton,
					virtualUtil.getTranslation("button.full_screen"), UI.getCurrent());
			virtualUtil.startRunnerService(tooltipRunner);
		}
		final Icon screenshotButtonIcon = TypIcon.CAMERA_OUTLINE.create();
		screenshotButton = new Button(null, screenshotButtonIcon,
				(ComponentEventListener<ClickEvent<Button>> & Serializable) event -> {
					// Clicks on an unlocked screenshot button are ignored, so takeScreenshot runs
					// only while it is enabled.
					if (isScreenshotEnabled()) {
						takeScreenshot();
					}
				});
		screenshotButton.addClassName(CLASS_BUTTON_UNLOCKED);
		if (virtualUtil.isTooltipsVisible()) {
			final TooltipRunner tooltipRunner = new TooltipRunner(screenshotButton,
					virtualUtil.getTranslation("button.screenshot"), UI.getCurrent());
			virtualUtil.startRunnerService(tooltipRunner);
		}
		final Icon uploadButtonIcon = TypIcon.UPLOAD_OUTLINE.create();
		uploadButton = new Button(null, uploadButtonIcon,
				(ComponentEventListener<ClickEvent<Button>> & Serializable) event -> uploadFile());
		uploadButton.addClassName(CLASS_BUTTON_UNLOCKED);
		if (virtualUtil.isTooltipsVisible()) {
			final TooltipRunner tooltipRunner = new TooltipRunner(uploadButton,
					virtualUtil.getTranslation("button.upload.file"), UI.getCurrent());
			virtualUtil.startRunnerService(tooltipRunner);
		}
		// This call sets the on-screen order, which differs from the order in which the buttons
		// were created.
		add(arrangeWindowsButton, screenshotButton, uploadButton, downloadButton, fullScreenButton);
	}

	/**
	 * Arrange windows.
	 */
	public abstract void arrangeWindows();

	/**
	 * Download file.
	 */
	public abstract void downloadFile();

	/**
	 * Take screenshot.
	 */
	public abstract void takeScreenshot();

	/**
	 * Upload file.
	 */
	public abstract void uploadFile();

	/**
	 * Checks if is full screen. This property depends on if the button is
	 * unlocked.
	 *
	 * @return true, if is full screen
	 */
	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Sets the full screen value. Also updates the button icon.
	 *
	 * @param fullScreen the new full screen
	 */
	public void setFullScreen(boolean fullScreen) {
		// The stored flag is true only when the button lacks the "unlocked" class and the argument
		// is true. The icon follows the argument alone.
		this.fullScreen = !fullScreenButton.hasClassName(CLASS_BUTTON_UNLOCKED) && fullScreen;
		fullScreenButton.setIcon(fullScreen ? TypIcon.ARROW_MINIMISE.create() : TypIcon.ARROW_MAXIMISE.create());
	}

	/**
	 * Sets the full screen status.
	 *
	 * @param fullScreenStatus the new full screen status
	 */
	public void setFullScreenStatus(boolean fullScreenStatus) {
		if (!fullScreenStatus) {
			// Only false has an effect: it marks the button unlocked. True leaves the class as it
			// is, so nothing here removes "unlocked" again.
			fullScreenButton.addClassName(CLASS_BUTTON_UNLOCKED);
		}
	}

	/**
	 * Sets the full screen button visible.
	 *
	 * @param fullScreenButtonVisible the new full screen button visible
	 */
	public void setFullScreenButtonVisible(boolean fullScreenButtonVisible) {
		fullScreenButton.setVisible(fullScreenButtonVisible);
	}

	/**
	 * Checks if is arrange windows button enabled.
	 *
	 * @return true, if is arrange windows button enabled
	 */
	public boolean isArrangeWindowsButtonEnabled() {
		// In this class the "unlocked" class means the action is off. A button counts as enabled
		// only when it lacks that class and is visible.
		return !arrangeWindowsButton.hasClassName(CLASS_BUTTON_UNLOCKED) && arrangeWindowsButton.isVisible();
	}

	/**
	 * Sets the arrange windows button enabled.
	 *
	 * @param arrangeWindowsButtonEnabled the new arrange windows button enabled
	 */
	public void setArrangeWindowsButtonEnabled(boolean arrangeWindowsButtonEnabled) {
		// A hidden button is always kept unlocked, even when asked to enable. Making it visible
		// later does not remove the class, so this setter must be called again afterwards.
		if (arrangeWindowsButtonEnabled && arrangeWindowsButton.isVisible()) {
			arrangeWindowsButton.removeClassName(CLASS_BUTTON_UNLOCKED);
		} else {
			arrangeWindowsButton.addClassName(CLASS_BUTTON_UNLOCKED);
		}
	}

	/**
	 * Checks if is download button enabled.
	 *
	 * @return true, if is download button enabled
	 */
	public boolean isDownloadButtonEnabled() {
		return !downloadButton.hasClassName(CLASS_BUTTON_UNLOCKED) && downloadButton.isVisible();
	}

	/**
	 * Sets the download button enabled.
	 *
	 * @param downloadButtonEnabled the new download button enabled
	 */
	public void setDownloadButtonEnabled(boolean downloadButtonEnabled) {
		if (downloadButtonEnabled && downloadButton.isVisible()) {
			downloadButton.removeClassName(CLASS_BUTTON_UNLOCKED);
		} else {
			downloadButton.addClassName(CLASS_BUTTON_UNLOCKED);
		}
	}

	/**
	 * Sets the download button visible.
	 *
	 * @param downloadButtonVisible the new download button visible
	 */
	public void setDownloadButtonVisible(boolean downloadButtonVisible) {
		downloadButton.setVisible(downloadButtonVisible);
	}

	/**
	 * Checks if is upload button enabled.
	 *
	 * @return true, if is upload button enabled
	 */
	public boolean isUploadButtonEnabled() {
		return !uploadButton.hasClassName(CLASS_BUTTON_UNLOCKED) && uploadButton.isVisible();
	}

	/**
	 * Sets the upload button enabled.
	 *
	 * @param uploadButtonEnabled the new upload button enabled
	 */
	public void setUploadButtonEnabled(boolean uploadButtonEnabled) {
		if (uploadButtonEnabled && uploadButton.isVisible()) {
			uploadButton.removeClassName(CLASS_BUTTON_UNLOCKED);
		} else {
			uploadButton.addClassName(CLASS_BUTTON_UNLOCKED);
		}
	}

	/**
	 * Sets the upload button visible.
	 *
	 * @param uploadButtonVisible the new upload button visible
	 */
	public void setUploadButtonVisible(boolean uploadButtonVisible) {
		uploadButton.setVisible(uploadButtonVisible);
	}

	/**
	 * Checks if is screenshot enabled.
	 *
	 * @return true, if is screenshot enabled
	 */
	public boolean isScreenshotEnabled() {
		// Unlike the other checks, this one ignores visibility, so a hidden screenshot button can
		// still report enabled.
		return !screenshotButton.hasClassName(CLASS_BUTTON_UNLOCKED);
	}

	/**
	 * Sets the screenshot enabled.
	 *
	 * @param screenshotEnabled the new screenshot enabled
	 */
	public void setScreenshotEnabled(boolean screenshotEnabled) {
		if (screenshotEnabled) {
			screenshotButton.removeClassName(CLASS_BUTTON_UNLOCKED);
		} else {
			screenshotButton.addClassName(CLASS_BUTTON_UNLOCKED);
		}
	}

	/**
	 * Sets the screenshot button visible.
	 *
	 * @param screenshotButtonVisible the new screenshot button visible
	 */
	public void setScreenshotButtonVisible(boolean screenshotButtonVisible) {
		screenshotButton.setVisible(screenshotButtonVisible);
	}
}
