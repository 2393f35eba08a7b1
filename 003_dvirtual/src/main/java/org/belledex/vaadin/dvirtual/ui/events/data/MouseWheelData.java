/*
 * Holds one mouse wheel event's id, position, button, scroll distance and modifiers, stored by the
 * constructor and returned by getters without checks.
 */
package org.belledex.vaadin.dvirtual.ui.events.data;

import java.io.Serializable;
import java.util.List;

public class MouseWheelData implements Serializable {

  private static final long serialVersionUID = -125676377857555855L;

  private Integer id = 0;
  private Integer x = null;
  private Integer y = null;
  private Integer button = null;
  private Integer distance = null;
  private List<String> modifiers = null;

  /**
   * Every field, including the 0-initialised id, is overwritten with its argument, and the
   * modifiers list is kept by reference.
   */
  public MouseWheelData(Integer id, Integer x, Integer y, Integer button, Integer distance,
      List<String> modifiers) {
    super();
    this.id = id;
    this.x = x;
    this.y = y;
    this.button = button;
    this.distance = distance;
    this.modifiers = modifiers;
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
   * @return the distance
   */
  public Integer getDistance() {
    return distance;
  }

  /**
   * @return the modifiers
   */
  public List<String> getModifiers() {
    return modifiers;
  }
}
