/*
 * Shows each running application as a tab in a small-themed tab strip after a desktop icon. Each
 * tab holds an icon, a title and a close icon that is visible only on the selected tab. Subclasses
 * supply what closing and switching do through the two abstract methods: a selection change calls
 * closeOldAndOpenNewRunningApplication, and confirming the close dialog calls
 * closeRunningApplication. Tab ids are the running application ids as strings, and the same id is
 * added as a class on the close div so the two can be matched. The selectedTabChangedAction flag
 * lets add, remove-all and deactivate calls change the selection without starting a switch, and
 * the listener sets it back to true after every change. Text from setTooltipContext is attached to
 * a newly added tab or, on a later switch, to the tab that was left.
 */
package org.belledex.vaadin.dvirtual.ui.bars.running;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.server.InputStreamFactory;
import com.vaadin.flow.server.StreamResource;

import dev.mett.vaadin.tooltip.Tooltips;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.IconData;
import org.belledex.vaadin.dvirtual.icons.JqueryuiIcon;
import org.belledex.vaadin.dvirtual.runners.TooltipRunner;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;

/**
 * Bar to running applications.
 */
public abstract class RunningApplicationsBar extends HorizontalLayout {

  private static final long serialVersionUID = -826623092527280598L;

  /**
   * Also the result when no tab is selected or the bar is empty, and it is compared with the tab
   * count as well as used as an id.
   */
  public static final long NO_RUNNING_APPLICATIONS = 0L;
  private static final long ONLY_ONE_RUNNING_APPLICATION = 1L;

  /**
   * Index -1 clears the selection in Tabs, after which getSelectedTab returns null.
   */
  private static final int UNSELECTED_TAB = -1;

  private static final String ATTRIBUTE_THEME = "theme";
  private static final String ATTRIBUTE_THEME_VALUE = "small";

  private static final String CLASS_ICON = "icon";
  private static final String CLASS_ICON_CLOSE = "close";
  private static final String CLASS_RUNNING_APPLICATION = "running-application";
  private static final String CLASS_RUNNING_APPLICATIONS_BAR = "running-applications-bar";

  private static final String ICON_NAME_SEPARATOR = ":";

  /**
   * When false, the next selection change skips closeOldAndOpenNewRunningApplication, and the
   * listener resets it to true, so it suppresses at most that one change.
   */
  private boolean selectedTabChangedAction = true;
  /**
   * Set to the id of each newly added application and reset to NO_RUNNING_APPLICATIONS on
   * removals, and within this class it is only read through its getter.
   */
  private long oldRunningApplicationId = NO_RUNNING_APPLICATIONS;
  private String tooltipContext = null;

  /**
   * Close divs of all tabs, kept so their visibility and tooltips can be changed without walking
   * the tab tree, and each one is matched to its tab by a class equal to the application id.
   */
  private transient List<Div> closeDivs = null;
  private VirtualUtil virtualUtil = null;
  private Tabs tabs = null;

  /**
   * Creates this.
   */
  public RunningApplicationsBar(VirtualUtil virtualUtil) {
    super();

    //main style
    super.setJustifyContentMode(JustifyContentMode.CENTER);
    super.setMargin(false);
    super.setPadding(false);
    super.setSpacing(false);
    super.setSizeUndefined();

    super.addClassNames(CLASS_RUNNING_APPLICATIONS_BAR);//running-applications-bar

    //close divs
    closeDivs = new ArrayList<>();

    //virtual util
    this.virtualUtil = virtualUtil;

    //desktop icon
    Icon icon = new Icon(VaadinIcon.DESKTOP);
    super.setVerticalComponentAlignment(Alignment.CENTER, icon);

    super.add(icon);

    //tabs
    this.tabs = new Tabs();
    super.setVerticalComponentAlignment(Alignment.CENTER, tabs);
    this.tabs.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);//small
    this.tabs.addSelectedChangeListener(event -> {
      //running applications exists?
      Tab tab = tabs.getSelectedTab();
      // A null tab means the selection was cleared, so nothing runs except the flag reset at the
      // end.
      if (Objects.nonNull(tab)) {
        //call to close old and open new running application
        if (selectedTabChangedAction) {
          closeOldAndOpenNewRunningApplication();
        }

        //tooltip to previous tab if necessary
        if (virtualUtil.isTooltipsVisible()
            && !virtualUtil.isAllRunningInSameInstance()
            && isNotOnlyOneRunningApplication()) {
          // Reached only when tooltips are on, applications do not share one instance and more
          // than one is running; clearing tooltipContext afterwards makes the hint a one-time one.
          Tab previousTab = event.getPreviousTab();
          if (Objects.nonNull(previousTab) && StringUtils.isNotBlank(tooltipContext)) {
            //tooltip to previous tab
            TooltipRunner tooltipRunner = new TooltipRunner(previousTab, tooltipContext, UI.getCurrent());
            virtualUtil.startRunnerService(tooltipRunner);

            //clear attribute
            tooltipContext = StringUtils.EMPTY;
          }
        }

        //change close icon visibility in active div
        closeDivs
            .stream()
            .filter(Objects::nonNull)
            .forEach(div ->
                {
                  // Shows only the close div that carries the selected tab's id as a class: with
                  // tab id 7, the div with classes close and 7 becomes visible and every other
                  // close div is hidden.
                  div.setVisible(
                      tabs.getSelectedIndex() != UNSELECTED_TAB
                      && div.hasClassName(tab.getId().orElse(StringUtils.EMPTY)));
                });

        //remove tooltip to active tab
        if (virtualUtil.isTooltipsVisible() && !virtualUtil.isAllRunningInSameInstance()) {
          // The active tab loses its tooltip, so hints stay only on tabs that are not selected.
          Tooltips.getCurrent().removeTooltip(tab);
        }
      }
      selectedTabChangedAction = true;
    });
    super.add(tabs);
  }

  public abstract void closeRunningApplication();

  public abstract void closeOldAndOpenNewRunningApplication();

  /**
   * Linear search that compares each tab's id with the given id as a string and returns null if
   * none matches. A null tabId throws NullPointerException.
   */
  private Tab findTab(Long tabId) {
    Tab tab = null;
    for (int index = 0; index < tabs.getComponentCount(); index++) {
      if (StringUtils.equals(
          tabs.getComponentAt(index).getId().orElse(StringUtils.EMPTY),
          tabId.toString())) {
        tab =  (Tab) tabs.getComponentAt(index);
        break;
      }
    }
    return tab;
  }

  public boolean runningApplicationNotExists(Long runningApplicationId) {
    return Objects.isNull(findTab(runningApplicationId));
  }

  public boolean isEmpty() {
    return tabs.getComponentCount() == NO_RUNNING_APPLICATIONS;
  }

  public boolean isNotEmpty() {
    return !isEmpty();
  }

  public boolean isOnlyOneRunningApplication() {
    return tabs.getComponentCount() == ONLY_ONE_RUNNING_APPLICATION;
  }

  public boolean isNotOnlyOneRunningApplication() {
    return !isOnlyOneRunningApplication();
  }

  public Long getActiveRunningApplicationId() {
    if (isNotEmpty()) {
      String id = StringUtils.EMPTY;
      if (Objects.nonNull(tabs.getSelectedTab())) {
        id = tabs.getSelectedTab().getId().orElse(StringUtils.EMPTY);
      }
      // Parses the selected tab id back to a number, so id "12" gives 12. With no selection, or a
      // tab without an id, the result is 0.
      return StringUtils.equals(StringUtils.EMPTY, id) ? NO_RUNNING_APPLICATIONS : Long.parseLong(id);
    }
    return NO_RUNNING_APPLICATIONS;
  }

  public void setRunningApplicationActive(long tabId) {
    if (isNotEmpty()) {
      Tab tab = findTab(tabId);
      if (Objects.nonNull(tab)) {
        // The flag is true here, so a selection change made this way starts a switch through the
        // listener.
        selectedTabChangedAction = true;

        tabs.setSelectedTab(tab);
      }
    }
  }

  public void setRunningApplicationInactive() {
    if (isNotEmpty()) {
      // Clearing the selection gives the listener a null tab, so it skips its body, including the
      // close-div update, which is why the divs are hidden below.
      selectedTabChangedAction = false;

      tabs.setSelectedIndex(UNSELECTED_TAB);

      //change close icon visibility to inactive divs
      closeDivs
          .stream()
          .filter(Objects::nonNull)
          .forEach(div -> div.setVisible(false));
    }
  }

  public long getOldRunningApplicationId() {
    return oldRunningApplicationId;
  }

  public void setOldRunningApplicationId(long oldRunningApplicationId) {
    this.oldRunningApplicationId = oldRunningApplicationId;
  }

  /**
   * Returns false and changes nothing when the id already has a tab or iconData is null. Otherwise
   * it builds the icon, title and hidden close div, selects the new tab and records its id as the
   * old id.
   */
  public boolean addRunningApplication(Long runningApplicationId, String title, IconData iconData) {
    boolean runningApplicationAdded = false;
    if (runningApplicationNotExists(runningApplicationId) && Objects.nonNull(iconData)) {
      //icon
      Div div = new Div();

      if (Objects.isNull(iconData.getIcon())) {
        String iconName = iconData.getName();
        // A name with a colon is split into collection and icon, so vaadin:desktop gives vaadin
        // and desktop. Without a colon the whole name is used for both, and parts after a second
        // colon are ignored.
        IronIcon ironIcon = new IronIcon(
            iconName.contains(ICON_NAME_SEPARATOR)
              ? iconName.split(ICON_NAME_SEPARATOR)[0]
              : iconName,
            iconName.contains(ICON_NAME_SEPARATOR)
              ? iconName.split(ICON_NAME_SEPARATOR)[1]
              : iconName);
        ironIcon.addClassName(CLASS_ICON);
        div.add(ironIcon);
      } else {
        //application icon
        StreamResource streamResource = new StreamResource(
            iconData.getName(),
            (InputStreamFactory) () -> {
              return new ByteArrayInputStream(iconData.getIcon());
            });
        Image image = new Image(
            streamResource,
            iconData.getName());
        image.addClassName(CLASS_ICON);
        div.add(image);
      }

      //title
      final Label label = new Label(title);
      div.add(label);

      //close icon
      Icon closeIcon = JqueryuiIcon.UI_ICON_CLOSETHICK.create();
      final Div closeDiv = new Div(closeIcon);
      closeDiv.setVisible(false);
      // The id class links this div to its tab for the visibility filter in the selection listener
      // and for removeRunningApplication.
      closeDiv.addClassNames(CLASS_ICON_CLOSE, runningApplicationId.toString());
      // Each click builds a new confirmation dialog. closeRunningApplication runs only after the
      // closing button is pressed, and the dialog is closed before it.
      closeDiv.addClickListener(event -> {
          CloseApplicationDialog closeApplicationDialog = new CloseApplicationDialog();
          closeApplicationDialog.setMessage(virtualUtil.getTranslation("application.close"));
          closeApplicationDialog.setCancelButtonText(virtualUtil.getTranslation("button.cancel"));
          closeApplicationDialog.setCloseButtonText(virtualUtil.getTranslation("button.application.close"));
          closeApplicationDialog.setCloseButtonClickListener(e -> {
              closeApplicationDialog.close();

              closeRunningApplication();
          });
          closeApplicationDialog.open();
      });
      div.add(closeDiv);
      closeDivs.add(closeDiv);

      //add tab
      selectedTabChangedAction = false;//to correct work of tab listener
      this.setOldRunningApplicationId(runningApplicationId);//set old id
      final Tab tab = new Tab(div);
      tab.addClassName(CLASS_RUNNING_APPLICATION);
      tab.setId(runningApplicationId.toString());
      tabs.add(tab);
      tabs.setSelectedTab(tab);

      runningApplicationAdded = true;

      //tooltip to new close icon if necessary
      if (virtualUtil.isTooltipsVisible() && !virtualUtil.isAllRunningInSameInstance()) {
        //tooltip to new close icon
        TooltipRunner tooltipRunner1 = new TooltipRunner(closeDiv, virtualUtil.getTranslation("button.application.close"), UI.getCurrent());
        // The close icon always gets a tooltip here, but the tab gets one only when tooltipContext
        // is not blank, and the context is not cleared on this path.
        virtualUtil.startRunnerService(tooltipRunner1);

        //tooltip to new tab if necessary
        if (StringUtils.isNotBlank(this.tooltipContext)) {
          TooltipRunner tooltipRunner2 = new TooltipRunner(tab, this.tooltipContext, UI.getCurrent());
          virtualUtil.startRunnerService(tooltipRunner2);
        }
      }
    }
    return runningApplicationAdded;
  }

  public void removeAllRunningApplications() {
    // Tooltips are removed from every close div before the list is cleared, because the divs
    // cannot be reached afterwards.
    closeDivs.forEach(div -> Tooltips.getCurrent().removeTooltip(div));

    setOldRunningApplicationId(RunningApplicationsBar.NO_RUNNING_APPLICATIONS);//reset old id

    // Keeps a selection change caused by removing the tabs from starting a switch in the listener.
    selectedTabChangedAction = false;

    closeDivs.clear();
    tabs.removeAll();
  }

  public void removeRunningApplication(Long runningApplicationId) {
    Tab tab = findTab(runningApplicationId);
    if (Objects.nonNull(tab)) {
      // Left true, so if removing the tab moves the selection to another tab, the listener
      // switches to it.
      selectedTabChangedAction = true;

      setOldRunningApplicationId(RunningApplicationsBar.NO_RUNNING_APPLICATIONS);//reset old id

      tabs.remove(tab);

      // Matches are first collected into a new list, so closeDivs is not modified while its own
      // stream is running.
      closeDivs
          .stream()
          .filter(div -> div.hasClassName(Long.toString(runningApplicationId)))
          .collect(Collectors.toList())
          .forEach(div -> {
              closeDivs.remove(div);

              Tooltips.getCurrent().removeTooltip(div);
          });
    }
  }

  public void updateTitle(String title, IconData iconData) {
    // Only the selected tab is updated. With none selected the id is 0, no tab matches and nothing
    // changes.
    Tab tab = findTab(getActiveRunningApplicationId());
    if (Objects.nonNull(tab)) {
      //div
      Component component = tab.getChildren().findFirst().orElse(null);
      if (Objects.nonNull(component)) {
        // The label gets the new title, and an existing Image or IronIcon is replaced by one built
        // from iconData and placed first, before the label. iconData must be non-null whenever
        // such an icon is found.
        component.getChildren().forEach(c -> {
          if (c instanceof Label) {
            //label
            Label label = (Label) c;
            label.setText(title);
          } else if (c instanceof Image || c instanceof IronIcon) {
            Div div = (Div) component;

            //delete old icon
            div.remove(c);

            //add new icon
            if (Objects.isNull(iconData.getIcon())) {
              String iconName = iconData.getName();
              IronIcon ironIcon = new IronIcon(
                  iconName.contains(ICON_NAME_SEPARATOR)
                    ? iconName.split(ICON_NAME_SEPARATOR)[0]
                    : iconName,
                  iconName.contains(ICON_NAME_SEPARATOR)
                    ? iconName.split(ICON_NAME_SEPARATOR)[1]
                    : iconName);
              ironIcon.addClassName(CLASS_ICON);
              div.addComponentAsFirst(ironIcon);
            } else {
              //application icon
              StreamResource streamResource = new StreamResource(
                  iconData.getName(),
                  (InputStreamFactory) () -> {
                    return new ByteArrayInputStream(iconData.getIcon());
                  });
              Image image = new Image(
                  streamResource,
                  iconData.getName());
              image.addClassName(CLASS_ICON);
              div.addComponentAsFirst(image);
            }
          }
        });
      }
    }
  }

  public void setTooltipContext(String tooltipContext) {
    this.tooltipContext = tooltipContext;
  }

  @Override
  protected void onDetach(DetachEvent detachEvent) {
    // On detach each close div is emptied of its icon and the list is dropped.
    closeDivs.forEach(HasComponents::removeAll);
    closeDivs.clear();
  }

}
