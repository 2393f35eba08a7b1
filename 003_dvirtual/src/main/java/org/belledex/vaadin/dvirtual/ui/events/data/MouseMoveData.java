/*
 * Holds the id, position and modifiers of one mouse move, set by the constructor and read back
 * through getters.
 */
package org.belledex.vaadin.dvirtual.ui.events.data;

import java.io.Serializable;
import java.util.List;

public class MouseMoveData implements Serializable {

  private static final long serialVersionUID = -45301365545061103L;

  private Integer id = 0;
  private Integer x = 0;
  private Integer y = 0;
  private List<String> modifiers = null;

  public MouseMoveData(Integer id, Integer x, Integer y, List<String> modifiers) {
    super();
    this.id = id;
    this.x = x;
    this.y = y;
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
  public int getX() {
    return x;
  }

  /**
   * @return the y
   */
  public int getY() {
    return y;
  }

  /**
   * @return the modifiers
   */
  public List<String> getModifiers() {
    return modifiers;
  }
}
