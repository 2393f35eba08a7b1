/*
 * Shows a dialog with an info icon, a message, a hidden status line, a progress bar on a 0 to 10
 * scale and a row holding a close button, for use while a connection or other task runs.
 * setButtonsVisible switches it between a working state, with the bar shown and the buttons
 * hidden, and a finished state. setProgressValue moves the bar. The protected constructor only
 * sizes the dialog and leaves every label, the bar and the button layout null, so subclasses that
 * use it alone must avoid the accessors that touch them.
 */
package org.belledex.vaadin.dvirtual.utils.dialog;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.progressbar.ProgressBar;

import java.io.Serializable;
import java.util.Objects;

import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;

public class DialogConnectingUtil extends DialogUtil {

  private static final long serialVersionUID = 5950596715395804508L;

  /**
   * Tenths of the 0 to 10 bar: 0.5 is 5 percent, and PROGRESS_99PERCENT at 9.999 fills 99.99
   * percent, just short of full.
   */
  public static final double PROGRESS_5PERCENT = 0.5;
  public static final double PROGRESS_10PERCENT = 1;
  public static final double PROGRESS_20PERCENT = 2;
  public static final double PROGRESS_30PERCENT = 3;
  public static final double PROGRESS_40PERCENT = 4;
  public static final double PROGRESS_50PERCENT = 5;
  public static final double PROGRESS_60PERCENT = 6;
  public static final double PROGRESS_70PERCENT = 7;
  public static final double PROGRESS_80PERCENT = 8;
  public static final double PROGRESS_90PERCENT = 9;
  public static final double PROGRESS_99PERCENT = 9.999;
  public static final double PROGRESS_START = 0;
  public static final double PROGRESS_STOP = 10;
  private static final String ATTRIBUTE_THEME = "theme";
  private static final String ATTRIBUTE_THEME_VALUE = "dark";
  private static final String DIALOG_HEIGHT = "auto";
  private static final String DIALOG_WIDTH = "auto";
  private static final String STYLE_COLOR = "color";
  private static final String STYLE_COLOR_VALUE = "rgb(42, 127, 239)";
  private static final String STYLE_FONT_SIZE = "font-size";
  private static final String STYLE_FONT_SIZE_VALUE = "16px";
  private static final String STYLE_ICON_SIZE = "42px";
  private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";
  private static final String STYLE_MARGIN_LEFT = "margin-left";
  private static final String STYLE_MARGIN_RIGHT = "margin-right";
  private static final String STYLE_MARGIN_VALUE = "0px";
  private static final String STYLE_PADDING_BOTTOM = "padding-bottom";
  private static final String STYLE_PADDING_LEFT = "padding-left";
  private static final String STYLE_PADDING_RIGHT = "padding-right";
  private static final String STYLE_PADDING_VALUE = "0px";
  private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";

  /**
   * Only stored for callers to read through haveToShowDialog; nothing in this class opens the
   * dialog from it.
   */
  private boolean showDialog = false;
  private HorizontalLayout buttonsLayout = null;
  private Label messageLabel = null;
  private Label statusLabel = null;
  private ProgressBar progressBar = null;

  /**
   * Esc closes the dialog by default; setButtonsVisible(false) turns that off while work runs.
   */
  protected DialogConnectingUtil() {
    this.setCloseOnEsc(true);
    this.setWidth(DialogConnectingUtil.DIALOG_WIDTH);
    this.setHeight(DialogConnectingUtil.DIALOG_HEIGHT);
  }

  public DialogConnectingUtil(
    final String message,
    final String closeButtonText
  ) {
    this();

    final var icon = new Icon(VaadinIcon.EXCLAMATION_CIRCLE_O);
    icon.setSize(DialogConnectingUtil.STYLE_ICON_SIZE);
    icon.getElement().getStyle().set(
      DialogConnectingUtil.STYLE_COLOR,
      DialogConnectingUtil.STYLE_COLOR_VALUE);

    this.messageLabel = new Label(message);
    this.messageLabel.getElement().getStyle().set(
      DialogConnectingUtil.STYLE_FONT_SIZE,
      DialogConnectingUtil.STYLE_FONT_SIZE_VALUE);

    var messageLayout = new HorizontalLayout();
    messageLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
    messageLayout.setSizeFull();
    messageLayout.add(
      icon,
      this.messageLabel);

    // Starts empty and hidden; setStatusVisible reveals it, while setButtonsVisible always hides
    // it again.
    this.statusLabel = new Label("");
    this.statusLabel.setVisible(false);
    this.statusLabel.getElement().getStyle().set(
      DialogConnectingUtil.STYLE_FONT_SIZE,
      DialogConnectingUtil.STYLE_FONT_SIZE_VALUE);

    // Unlike the status line, the bar is visible from the start, at PROGRESS_START.
    this.progressBar = new ProgressBar(
      DialogConnectingUtil.PROGRESS_START,
      DialogConnectingUtil.PROGRESS_STOP,
      DialogConnectingUtil.PROGRESS_START);
    this.progressBar.setWidth(DialogConnectingUtil.STYLE_WIDTH_100PERCENT_VALUE);

    final var closeButton = new Button(
      closeButtonText,
      (ComponentEventListener<ClickEvent<Button>> & Serializable)
      event -> this.close());
    // The close button takes focus when the dialog opens.
    closeButton.setAutofocus(true);
    closeButton.getElement().setAttribute(
      DialogConnectingUtil.ATTRIBUTE_THEME,
      DialogConnectingUtil.ATTRIBUTE_THEME_VALUE);

    this.buttonsLayout = new HorizontalLayout(
      closeButton);
    this.buttonsLayout.setJustifyContentMode(
      HorizontalLayout.JustifyContentMode.CENTER);
    this.buttonsLayout.setMargin(true);
    this.buttonsLayout.setPadding(true);
    this.buttonsLayout.setSpacing(true);
    this.buttonsLayout.setWidth(
      DialogConnectingUtil.STYLE_WIDTH_100PERCENT_VALUE);
    // Zero margins and paddings cancel setMargin and setPadding on every side but the top, where
    // both stay.
    this.buttonsLayout.getElement().getStyle().set(
      DialogConnectingUtil.STYLE_MARGIN_BOTTOM,
      DialogConnectingUtil.STYLE_MARGIN_VALUE).set(
        DialogConnectingUtil.STYLE_MARGIN_LEFT,
        DialogConnectingUtil.STYLE_MARGIN_VALUE).set(
          DialogConnectingUtil.STYLE_MARGIN_RIGHT,
          DialogConnectingUtil.STYLE_MARGIN_VALUE).set(
            DialogConnectingUtil.STYLE_PADDING_BOTTOM,
            DialogConnectingUtil.STYLE_PADDING_VALUE).set(
              DialogConnectingUtil.STYLE_PADDING_LEFT,
              DialogConnectingUtil.STYLE_PADDING_VALUE).set(
                DialogConnectingUtil.STYLE_PADDING_RIGHT,
                DialogConnectingUtil.STYLE_PADDING_VALUE);

    final var mainLayout = new VerticalLayout();
    mainLayout.setMargin(false);
    mainLayout.setPadding(false);
    mainLayout.setSpacing(true);
    mainLayout.setSizeUndefined();
    mainLayout.setWidth(DialogConnectingUtil.STYLE_WIDTH_100PERCENT_VALUE);
    mainLayout.add(
      messageLayout,
      this.statusLabel,
      this.progressBar,
      this.buttonsLayout);

    this.add(mainLayout);
  }

  public boolean haveToShowDialog() {
    return this.showDialog;
  }

  public void setShowDialog(final boolean showDialog) {
    this. showDialog = showDialog;
  }

  /**
   * Switches between the finished state (buttons shown, bar hidden, Esc closes) and the working
   * state (buttons hidden, bar shown, Esc ignored); the status line is hidden in both. The null
   * check lets instances from the protected constructor change only the Esc setting.
   */
  public void setButtonsVisible(final boolean visible) {
    this.setCloseOnEsc(visible);
    if (Objects.nonNull(this.buttonsLayout)) {
      this.buttonsLayout.setVisible(visible);
      this.setProgressBarVisible(!visible);
      this.setStatusVisible(false);
    }
  }

  /**
   * These accessors need the public constructor; on an instance from the protected one the fields
   * they use are null.
   */
  public String getMessage() {
    return this.messageLabel.getText();
  }

  public void setMessage(final String message) {
    this.messageLabel.setText(message);
  }

  public String getStatus() {
    return this.statusLabel.getText();
  }

  public void setStatus(final String status) {
    this.statusLabel.setText(status);
  }

  public void setStatusVisible(final boolean visible) {
    this.statusLabel.setVisible(visible);
  }

  public boolean isProgressBarVisible() {
    return this.progressBar.isVisible();
  }

  public void setProgressBarVisible(final boolean visible) {
    this.progressBar.setVisible(visible);
  }

  public double getProgressValue() {
    return this.progressBar.getValue();
  }

  /**
   * Only moves the bar; here no button or text reacts to reaching PROGRESS_STOP.
   */
  public void setProgressValue(final double value) {
    this.progressBar.setValue(value);
  }

}
