/*
 * Builds a bottom-start notification that can show a message, an optional status line, a progress
 * bar and an action button, so that a long-running task can drive it. The no-argument constructor
 * builds the full layout with the status, bar and button hidden. The caller reveals those parts
 * through the setters and wires the button through getButton. The task reports progress with
 * setProgressValue on a 0 to 10 scale and can mark itself stopped, which keeps the button disabled
 * until progress reaches the end.
 */
package org.belledex.vaadin.dvirtual.utils;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.progressbar.ProgressBar;
import com.vaadin.flow.component.progressbar.ProgressBarVariant;

import org.apache.commons.lang3.StringUtils;

public class NotificationUtil extends Notification {

  private static final long serialVersionUID = 793735807271512301L;
  
  public static final int NOTIFICATION_CLOSE_DELAY = 2000;
  public static final int NOTIFICATION_CLOSE_LONG_DELAY = 5000;
  /**
   * Progress values are tenths of the bar's 0 to 10 range, so 0.5 fills 0.5 / 10 = 5 percent and 9
   * fills 90 percent.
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
  public static final double PROGRESS_START = 0;
  public static final double PROGRESS_STOP = 10;
  /**
   * Message length above which the label may wrap once progress is complete; StringUtils.length
   * counts null as 0, so a null message never wraps.
   */
  private static final int STRING_MESSAGE_LENGTH = 100;
  private static final String STYLE_HEIGHT_VALUE = "13px";
  private static final String STYLE_MIN_WIDTH = "min-width";
  private static final String STYLE_MIN_WIDTH_VALUE = "50vw";
  private static final String STYLE_WHITE_SPACE = "white-space";
  private static final String STYLE_WHITE_SPACE_VALUE = "nowrap";
  private static final String STYLE_WIDTH_VALUE = "100%";

  /**
   * Set by the task when it halts; while true, setProgressValue keeps the button disabled for
   * every value below PROGRESS_STOP.
   */
  private boolean stopped = false;

  private Button button = null;
  private Label messageLabel = null;
  private Label statusLabel = null;
  private ProgressBar progressBar = null;

  public NotificationUtil() {
    this.setPosition(Notification.Position.BOTTOM_START);

    // Both labels use nowrap so their text stays on one line while progress runs.
    this.messageLabel = new Label();
    this.messageLabel.getElement().getStyle().set(
      NotificationUtil.STYLE_WHITE_SPACE,
      NotificationUtil.STYLE_WHITE_SPACE_VALUE);

    var messageLayout = new HorizontalLayout();
    messageLayout.setDefaultVerticalComponentAlignment(
      FlexComponent.Alignment.CENTER);
    messageLayout.setSizeFull();
    messageLayout.add(this.messageLabel);

    this.statusLabel = new Label();
    this.statusLabel.setVisible(false);
    this.statusLabel.getElement().getStyle().set(
      NotificationUtil.STYLE_WHITE_SPACE,
      NotificationUtil.STYLE_WHITE_SPACE_VALUE);

    this.progressBar = new ProgressBar(
      NotificationUtil.PROGRESS_START,
      NotificationUtil.PROGRESS_STOP,
      NotificationUtil.PROGRESS_START);
    this.progressBar.setHeight(
      NotificationUtil.STYLE_HEIGHT_VALUE);
    this.progressBar.setWidth(
      NotificationUtil.STYLE_WIDTH_VALUE);
    this.progressBar.setVisible(false);
    this.progressBar.addThemeVariants(
      ProgressBarVariant.LUMO_CONTRAST);

    // The button starts disabled and hidden, and disables itself on click so it fires once until
    // re-enabled; setProgressValue enables it when progress completes.
    this.button = new Button();
    this.button.setDisableOnClick(true);
    this.button.setEnabled(false);
    this.button.setVisible(false);
    this.button.setWidth(
      NotificationUtil.STYLE_WIDTH_VALUE);
    this.button.addThemeVariants(
      ButtonVariant.LUMO_PRIMARY);

    var notifictionLayout = new VerticalLayout();
    notifictionLayout.setMargin(false);
    notifictionLayout.setPadding(false);
    notifictionLayout.setSpacing(true);
    notifictionLayout.setSizeUndefined();
    notifictionLayout.setWidth(
      NotificationUtil.STYLE_WIDTH_VALUE);
    notifictionLayout.add(
      messageLayout,
      this.statusLabel,
      this.progressBar);

    // The text column is expanded to take the free width, which pushes the button to the right
    // edge, where it is centred vertically.
    var mainLayout = new HorizontalLayout(
      notifictionLayout, this.button);
    mainLayout.setVerticalComponentAlignment(
      FlexComponent.Alignment.CENTER,
      this.button);
    mainLayout.expand(notifictionLayout);

    this.add(mainLayout);
  }

  /**
   * Shows plain text only; the labels, progress bar and button stay null, so the message, status,
   * progress and button accessors below need an instance from the no-argument constructor.
   */
  public NotificationUtil(
    final String notification
  ) {
    super.setText(notification);
    this.setPosition(Notification.Position.BOTTOM_START);
  }

  public boolean isStopped() {
    return this.stopped;
  }

  public boolean isNotStopped() {
    return !this.isStopped();
  }

  public void setStopped(final boolean stopped) {
    this.stopped = stopped;
  }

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

  public void setProgressValue(final double value) {
    this.progressBar.setValue(value);
    // Here the button can only keep its state or become disabled: it keeps its state while the
    // task is not stopped and is forced off once it is. Only a value exactly equal to
    // PROGRESS_STOP enables it again, even for a stopped task; 9.999, for example, leaves it as it
    // was.
    this.button.setEnabled(
      this.isNotStopped() && this.button.isEnabled());
    if (NotificationUtil.PROGRESS_STOP == value) {
      this.button.setEnabled(true);
      // long messages are allowed to wrap once the progress is finished
      if (StringUtils.length(this.getMessage()) > NotificationUtil.STRING_MESSAGE_LENGTH) {
        this.messageLabel.getElement().getStyle().set(
          NotificationUtil.STYLE_MIN_WIDTH,
          NotificationUtil.STYLE_MIN_WIDTH_VALUE).set(
            NotificationUtil.STYLE_WHITE_SPACE,
            "");
      }
    }
  }

  public Button getButton() {
    return this.button;
  }

}
