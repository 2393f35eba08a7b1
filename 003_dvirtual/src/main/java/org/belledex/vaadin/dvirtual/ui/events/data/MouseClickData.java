/*
 * Holds one mouse click's id, position, button, modifiers and pressed flag, set by the constructor
 * and read back through getters.
 */
package org.belledex.vaadin.dvirtual.ui.events.data;

import java.io.Serializable;
import java.util.List;

public class MouseClickData implements Serializable {

  private static final long serialVersionUID = -125676377857555855L;

  private Boolean buttonPressed = null;
  private Integer button = null;
  private Integer id = 0;
  private Integer x = null;
  private Integer y = null;
  private List<String> modifiers = null;

  /**
   * Each argument is stored as passed, so the field default of 0 for id is always replaced, and a
   * null id stays null.
   */
  public MouseClickData(Integer id, Integer x, Integer y, Integer button,
      List<String> modifiers, Boolean buttonPressed) {
    super();
    this.id = id;
    this.x = x;
    this.y = y;
    this.button = button;
    this.modifiers = modifiers;
    this.buttonPressed = buttonPressed;
  }

  /**
   * @return the id
   */
  public int getId() {
    return id;
  }

  /**
   * @return the x
   */
  public Integer getX() {
    return x;
  }

  /**
   * @return the y
   */
  public Integer getY() {
    return y;
  }

  /**
   * @return the button
   */
  public Integer getButton() {
    return button;
  }

  /**
   * @return the modifiers
   */
  public List<String> getModifiers() {
    return modifiers;
  }

  /**
   * @return the buttonPressed
   */
  public Boolean getButtonPressed() {
    return buttonPressed;
  }
}
