/*
 * Holds the values of one keyboard event, set once by the constructor and read back through
 * getters, with no setters or checks. All fields are wrapper types or references, so any of them
 * can be null.
 */
package org.belledex.vaadin.dvirtual.ui.events.data;

import java.io.Serializable;
import java.util.List;

public class KeyboardEventData implements Serializable {

  private static final long serialVersionUID = -45301365545061103L;

  private Boolean keyPressed1 = null;
  private Boolean keyPressed2 = null;
  private Integer keyCode = null;
  private Integer keyValue = null;
  private String keyName = null;
  private String keyString = null;
  private List<String> modifiers = null;

  /**
   * Argument order differs from field order, with the two key-pressed flags last. Nulls are kept
   * as null, and the modifiers list is stored by reference, not copied.
   */
  public KeyboardEventData(Integer keyCode, Integer keyValue, String keyName, String keyString,
      List<String> modifiers, Boolean keyPressed1, Boolean keyPressed2) {
    super();
    this.keyCode = keyCode;
    this.keyValue = keyValue;
    this.keyName = keyName;
    this.keyString = keyString;
    this.modifiers = modifiers;
    this.keyPressed1 = keyPressed1;
    this.keyPressed2 = keyPressed2;
  }

  /**
   * @return the keyCode
   */
  public Integer getKeyCode() {
    return keyCode;
  }

  /**
   * @return the keyValue
   */
  public Integer getKeyValue() {
    return keyValue;
  }

  /**
   * @return the keyName
   */
  public String getKeyName() {
    return keyName;
  }

  /**
   * @return the keyString
   */
  public String getKeyString() {
    return keyString;
  }

  /**
   * @return the modifiers
   */
  public List<String> getModifiers() {
    return modifiers;
  }

  /**
   * @return the keyPressed1
   */
  public Boolean getKeyPressed1() {
    return keyPressed1;
  }

  /**
   * @return the keyPressed2
   */
  public Boolean getKeyPressed2() {
    return keyPressed2;
  }
}
