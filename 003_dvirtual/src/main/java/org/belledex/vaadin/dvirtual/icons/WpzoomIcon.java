/*
 * Maps each constant to an icon in the "wpzoom" collection, which it can build as a Vaadin Icon or
 * as a "collection:name" string. The string given to each constant, not the Java constant name, is
 * the icon's name.
 */
package org.belledex.vaadin.dvirtual.icons;

import com.vaadin.flow.component.icon.Icon;

@SuppressWarnings("serial")
public enum WpzoomIcon {

  /**
   * Each argument is the icon's name within the collection and is used verbatim. Hyphens stay as
   * written, so ARROW_UP resolves to "arrow-up".
   */
  FACEBOOK("facebook"),
  TWITTER_OLD("twitter-old"),
  SHARE("share"),
  FEED("feed"),
  BIRD("bird"),
  CHAT("chat"),
  ENVELOPE("envelope"),
  ENVELOPE1("envelope1"),
  PHONE("phone"),
  PHONE1("phone1"),
  PHONE2("phone2"),
  MOBILE("mobile"),
  IPOD("ipod"),
  MONITOR("monitor"),
  LAPTOP("laptop"),
  MODEM("modem"),
  SPEAKER("speaker"),
  WINDOW("window"),
  SERVER("server"),
  HDD("hdd"),
  KEYBOARD("keyboard"),
  MOUSE("mouse"),
  CD("cd"),
  FLOPPY("floppy"),
  HARDWARE("hardware"),
  USB("usb"),
  CORD("cord"),
  SOCKET("socket"),
  SOCKET1("socket1"),
  SOCKET2("socket2"),
  PRINTER("printer"),
  CAMERA("camera"),
  PICTURES("pictures"),
  EYE("eye"),
  UNTITLED("untitled"),
  FILM("film"),
  CAMERA1("camera1"),
  MOVIE("movie"),
  TV("tv"),
  CAMERA2("camera2"),
  CAMERA3("camera3"),
  VOLUME("volume"),
  MUSIC("music"),
  MICROPHONE("microphone"),
  RADIO("radio"),
  IPOD1("ipod1"),
  HEADPHONE("headphone"),
  CASSETTE("cassette"),
  BROADCAST("broadcast"),
  BROADCAST1("broadcast1"),
  CALCULATOR("calculator"),
  GAMEPAD("gamepad"),
  GAMEPAD1("gamepad1"),
  COG("cog"),
  SHIELD("shield"),
  SKULL("skull"),
  BUG("bug"),
  MINE("mine"),
  EARTH("earth"),
  GLOBE("globe"),
  PLANET("planet"),
  BATTERY("battery"),
  BATTERY_LOW("battery-low"),
  BATTERY1("battery1"),
  BATTERY_FULL("battery-full"),
  FOLDER("folder"),
  SEARCH("search"),
  ZOOMOUT("zoomout"),
  ZOOMIN("zoomin"),
  BINOCULAR("binocular"),
  LOCATION("location"),
  PIN("pin"),
  FILE("file"),
  TAG("tag"),
  QUOTE("quote"),
  ATTACHMENT("attachment"),
  BOOKMARK("bookmark"),
  BOOKMARK1("bookmark1"),
  NEWSPAPER("newspaper"),
  NOTEBOOK("notebook"),
  ADDRESSBOOK("addressbook"),
  CLIPBOARD("clipboard"),
  CLIPBOARD1("clipboard1"),
  BOARD("board"),
  PENCIL("pencil"),
  PEN("pen"),
  USER("user"),
  USER1("user1"),
  USER2("user2"),
  TRASHCAN("trashcan"),
  CART("cart"),
  BAG("bag"),
  SUITCASE("suitcase"),
  CARD("card"),
  BOOK("book"),
  GIFT("gift"),
  LAMP("lamp"),
  SETTINGS("settings"),
  SUPPORT("support"),
  MEDICINE("medicine"),
  CONE("cone"),
  LOCKED("locked"),
  UNLOCKED("unlocked"),
  KEY("key"),
  INFO("info"),
  CLOCK("clock"),
  TIMER("timer"),
  FOOD("food"),
  DRINK("drink"),
  MUG("mug"),
  CUP("cup"),
  DRINK1("drink1"),
  MUG1("mug1"),
  LOLLIPOP("lollipop"),
  LAB("lab"),
  PUZZLE("puzzle"),
  FLAG("flag"),
  STAR("star"),
  HEART("heart"),
  BADGE("badge"),
  CUP1("cup1"),
  SCISSORS("scissors"),
  SNOWFLAKE("snowflake"),
  CLOUD("cloud"),
  LIGHTNING("lightning"),
  NIGHT("night"),
  SUNNY("sunny"),
  DROPLET("droplet"),
  UMBRELLA("umbrella"),
  TRUCK("truck"),
  CAR("car"),
  GASPUMP("gaspump"),
  FACTORY("factory"),
  TREE("tree"),
  LEAF("leaf"),
  FLOWER("flower"),
  DIRECTION("direction"),
  THUMBSUP("thumbsup"),
  THUMBSDOWN("thumbsdown"),
  POINTER("pointer"),
  POINTER1("pointer1"),
  POINTER2("pointer2"),
  POINTER3("pointer3"),
  ARROW_UP("arrow-up"),
  ARROW_DOWN("arrow-down"),
  ARROW_LEFT("arrow-left"),
  ARROW_RIGHT("arrow-right"),
  ARROW_TOP_RIGHT("arrow-top-right"),
  ARROW_TOP_LEFT("arrow-top-left"),
  ARROW_BOTTOM_RIGHT("arrow-bottom-right"),
  ARROW_BOTTOM_LEFT("arrow-bottom-left"),
  CONTRACT("contract"),
  ENLARGE("enlarge"),
  REFRESH("refresh"),
  /**
   * The lone semicolon closes the constant list, so new constants can go above it, each ending
   * with a comma.
   */
  ;

  /**
   * Assigned only in the constructor, so each constant keeps the name it was declared with.
   */
  private String name;

  /**
   * The first placeholder takes the collection and the second the icon name. The colon here must
   * match ICON_NAME_SEPARATOR, or getIconCollectionName no longer recovers the collection from
   * getIconName output.
   */
  private static final String ICON_NAME = "%s:%s"; //$NON-NLS-1$
  private static final String ICON_NAME_SEPARATOR = ":"; //$NON-NLS-1$

  /**
   * Passed to every Icon this enum creates and used as the prefix of every full icon name.
   */
  public static final String ICON_COLLECTION_NAME = "wpzoom"; //$NON-NLS-1$
  public static final String ICON_DESCRIPTION = "Wpzoom"; //$NON-NLS-1$

  WpzoomIcon(String name) {
    this.name = name;
  }

  /**
   * Builds a new Icon each call from the collection and this constant's name.
   */
  public Icon create() {return new Icon(ICON_COLLECTION_NAME, name);}

  public String getIconName() {
    // For example, HEART formats to "wpzoom:heart".
    return String.format(ICON_NAME, ICON_COLLECTION_NAME, name);
  }

  /**
   * Ignores this constant and parses the argument, returning the text before the first colon.
   * "wpzoom:heart" gives "wpzoom", and a string without a colon comes back whole. A null argument
   * throws NullPointerException.
   */
  public String getIconCollectionName(String iconName) {
    return iconName.split(ICON_NAME_SEPARATOR)[0];
  }

}
