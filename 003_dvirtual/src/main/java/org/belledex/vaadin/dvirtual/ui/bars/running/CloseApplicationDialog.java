/*
 * Builds a confirmation dialog with a question icon and a message above two dark-themed buttons,
 * closing and cancelling, inside a vertical layout capped at 600px wide. Callers fill in the
 * message and both button texts through the setters and attach the action for the closing button,
 * while cancelling and Esc only close the dialog. The setters write into the message div and
 * buttons created in the constructor, so they may be called in any order after construction,
 * before or after the dialog is opened.
 */
package org.belledex.vaadin.dvirtual.ui.bars.running;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import org.belledex.vaadin.dvirtual.utils.dialog.common.DialogUtil;

public class CloseApplicationDialog extends DialogUtil {

  private static final long serialVersionUID = 5560346025725056529L;

  private static final String ATTRIBUTE_CLASS_BUTTON_VALUE = "primary";
  private static final String ATTRIBUTE_THEME = "theme";
  private static final String ATTRIBUTE_THEME_VALUE = "dark";

  private static final String DIALOG_HEIGHT = "auto";
  private static final String DIALOG_WIDTH = "auto";

  private static final String INNER_HTML = "innerHTML";

  private static final String STYLE_COLOR = "color";
  private static final String STYLE_COLOR_VALUE = "rgb(42, 127, 239)";
  private static final String STYLE_FONT_SIZE = "font-size";
  private static final String STYLE_FONT_SIZE_VALUE = "16px";
  private static final String STYLE_ICON_SIZE = "42px";
  private static final String STYLE_MARGIN_BOTTOM = "margin-bottom";
  private static final String STYLE_MARGIN_LEFT = "margin-left";
  private static final String STYLE_MARGIN_RIGHT = "margin-right";
  private static final String STYLE_MARGIN_VALUE = "0px";
  private static final String STYLE_MAX_WIDTH = "max-width";
  private static final String STYLE_PADDING_BOTTOM = "padding-bottom";
  private static final String STYLE_PADDING_LEFT = "padding-left";
  private static final String STYLE_PADDING_RIGHT = "padding-right";
  private static final String STYLE_PADDING_VALUE = "0px";
  private static final String STYLE_WIDTH = "width";
  private static final String STYLE_WIDTH_100PERCENT_VALUE = "100%";
  private static final String STYLE_WIDTH_50PX_VALUE = "50px";
  private static final String STYLE_WIDTH_600PX_VALUE = "600px";

  /**
   * Assigned only in the constructor, so the setters below always reach the same components that
   * are placed in the layout.
   */
  private Button cancalButton = null;
  private Button closeButton = null;
  private Div messageDiv = null;

  public CloseApplicationDialog() {
    super();

    super.setCloseOnEsc(true);

    // Auto width and height let the dialog size itself to its content, whose width the main layout
    // limits to 600px.
    super.setWidth(DIALOG_WIDTH);
    super.setHeight(DIALOG_HEIGHT);

    //icon
    Icon icon = new Icon(VaadinIcon.QUESTION_CIRCLE_O);
    icon.setSize(STYLE_ICON_SIZE);//42px
    icon.getStyle()
        .set(STYLE_COLOR, STYLE_COLOR_VALUE)//rgb(42, 127, 239)
        .set(STYLE_WIDTH, STYLE_WIDTH_50PX_VALUE);//50px

    //message
    messageDiv = new Div();
    messageDiv.getElement().getStyle().set(STYLE_FONT_SIZE, STYLE_FONT_SIZE_VALUE);//16px

    //horizontalLayout(icon, message)
    HorizontalLayout messageLayout = new HorizontalLayout(icon, messageDiv);
    messageLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
    messageLayout.setSizeFull();

    //cancalButton
    cancalButton = new Button();
    // Disabling on click blocks a second click while the dialog is closing, and nothing in this
    // class enables the button again.
    cancalButton.setDisableOnClick(true);
    cancalButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);//dark
    cancalButton.addClickListener((ComponentEventListener<ClickEvent<Button>>) event -> {
      super.close();
    });

    //closeButton
    closeButton = new Button();
    // The closing button takes focus when the dialog opens, so keyboard activation goes to it
    // before cancel.
    closeButton.setAutofocus(true);
    // Disabled after its first click, so a listener that does not close the dialog leaves this
    // button unusable.
    closeButton.setDisableOnClick(true);
    closeButton.addClassName(ATTRIBUTE_CLASS_BUTTON_VALUE);//primary
    closeButton.getElement().setAttribute(ATTRIBUTE_THEME, ATTRIBUTE_THEME_VALUE);//dark
    closeButton.getStyle()
        .set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE);//0px

    //horizontalLayout(closeButton, cancalButton)
    HorizontalLayout buttonsLayout = new HorizontalLayout(closeButton, cancalButton);
    buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
    buttonsLayout.setMargin(true);
    buttonsLayout.setPadding(true);
    buttonsLayout.setSpacing(true);
    buttonsLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);//100%
    // The margin and padding switched on above are cleared on the bottom, left and right here,
    // which leaves only the top ones to separate the buttons from the message.
    buttonsLayout.getStyle()
        .set(STYLE_MARGIN_BOTTOM, STYLE_MARGIN_VALUE)//0px
        .set(STYLE_MARGIN_LEFT, STYLE_MARGIN_VALUE)//0px
        .set(STYLE_MARGIN_RIGHT, STYLE_MARGIN_VALUE)//0px
        .set(STYLE_PADDING_BOTTOM, STYLE_PADDING_VALUE)//0px
        .set(STYLE_PADDING_LEFT, STYLE_PADDING_VALUE)//0px
        .set(STYLE_PADDING_RIGHT, STYLE_PADDING_VALUE);//0px

    //verticalLayout(messageLayout, buttonsLayout)
    VerticalLayout mainLayout = new VerticalLayout(messageLayout, buttonsLayout);
    mainLayout.setMargin(false);
    mainLayout.setPadding(false);
    mainLayout.setSpacing(true);
    mainLayout.setSizeUndefined();
    mainLayout.setWidth(STYLE_WIDTH_100PERCENT_VALUE);//100%
    mainLayout.getStyle().set(STYLE_MAX_WIDTH, STYLE_WIDTH_600PX_VALUE);//600px

    super.add(mainLayout);
  }

  public void setMessage(String message) {
    // The text is set as innerHTML, so markup inside the message is rendered as HTML rather than
    // shown literally.
    messageDiv.getElement().setProperty(INNER_HTML, message);
  }

  public void setCancelButtonText(String text) {
    cancalButton.setText(text);
  }

  public void setCloseButtonClickListener(
      ComponentEventListener<ClickEvent<Button>> listener) {
    // Adds rather than replaces, so each call registers one more listener and all of them run on a
    // click.
    closeButton.addClickListener(listener);
  }

  public void setCloseButtonText(String text) {
    closeButton.setText(text);
  }

}
