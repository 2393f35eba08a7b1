/*
 * Lists the icons of one web-icon collection as enum constants, each holding the icon's short
 * name. Each constant can be turned into a Vaadin Icon component or into a collection-qualified
 * name string. create() and getIconName() both pair the shared collection name "iconic" with the
 * constant's short name: the first passes them as constructor arguments, the second joins them as
 * "collection:name". getIconCollectionName() works the other way and cuts the collection prefix
 * off such a string at the same colon. The shown code never reassigns a field after construction,
 * so the methods can be called in any order.
 */
package org.belledex.vaadin.dvirtual.icons;

import com.vaadin.flow.component.icon.Icon;

/**
 * Enum containing all Iconic icons in one collection.
 *
 */
public enum IconicIcon {
    // icons:
    CHAT("chat"),
    /**
     * Each constant passes its short name, which is the part after the colon in a full name, so
     * CHAT_ALT_STROKE carries "chat-alt-stroke". Enum.valueOf looks up the Java spelling, not this
     * string: valueOf("CHAT_ALT_STROKE") succeeds, while valueOf("chat-alt-stroke") throws
     * IllegalArgumentException.
     */
    CHAT_ALT_STROKE("chat-alt-stroke"),
    CHAT_ALT_FILL("chat-alt-fill"),
    COMMENT_ALT1_STROKE("comment-alt1-stroke"),
    COMMENT("comment"),
    COMMENT_STROKE("comment-stroke"),
    COMMENT_FILL("comment-fill"),
    COMMENT_ALT2_STROKE("comment-alt2-stroke"),
    COMMENT_ALT2_FILL("comment-alt2-fill"),
    CHECKMARK("checkmark"),
    CHECK_ALT("check-alt"),
    X("x"),
    X_ALTX_ALT("x-altx-alt"),
    DENIED("denied"),
    CURSOR("cursor"),
    RSS("rss"),
    RSS_ALT("rss-alt"),
    WRENCH("wrench"),
    DIAL("dial"),
    COG("cog"),
    CALENDAR("calendar"),
    CALENDAR_ALT_STROKE("calendar-alt-stroke"),
    CALENDAR_ALT_FILL("calendar-alt-fill"),
    SHARE("share"),
    MAIL("mail"),
    HEART_STROKE("heart-stroke"),
    HEART_FILL("heart-fill"),
    MOVIE("movie"),
    DOCUMENT_ALT_STROKE("document-alt-stroke"),
    DOCUMENT_ALT_FILL("document-alt-fill"),
    DOCUMENT_STROKE("document-stroke"),
    DOCUMENT_FILL("document-fill"),
    PLUS("plus"),
    PLUS_ALT("plus-alt"),
    MINUS("minus"),
    MINUS_ALT("minus-alt"),
    PIN("pin"),
    LINK("link"),
    BOLT("bolt"),
    MOVE("move"),
    MOVE_ALT1("move-alt1"),
    MOVE_ALT2("move-alt2"),
    EQUALIZER("equalizer"),
    AWARD_FILL("award-fill"),
    AWARD_STROKE("award-stroke"),
    MAGNIFYING_GLASS("magnifying-glass"),
    TRASH_STROKE("trash-stroke"),
    TRASH_FILL("trash-fill"),
    BEAKER_ALT("beaker-alt"),
    BEAKER("beaker"),
    KEY_STROKE("key-stroke"),
    KEY_FILL("key-fill"),
    NEW_WINDOW("new-window"),
    LIGHTBULB("lightbulb"),
    SPIN_ALT("spin-alt"),
    SPIN("spin"),
    CURVED_ARROW("curved-arrow"),
    UNDO("undo"),
    RELOAD("reload"),
    RELOAD_ALT("reload-alt"),
    LOOP("loop"),
    LOOP_ALT1("loop-alt1"),
    LOOP_ALT2("loop-alt2"),
    LOOP_ALT3("loop-alt3"),
    LOOP_ALT4("loop-alt4"),
    TRANSFER("transfer"),
    MOVE_VERTICAL("move-vertical"),
    MOVE_VERTICAL_ALT1("move-vertical-alt1"),
    MOVE_VERTICAL_ALT2("move-vertical-alt2"),
    MOVE_HORIZONTAL("move-horizontal"),
    MOVE_HORIZONTAL_ALT1("move-horizontal-alt1"),
    MOVE_HORIZONTAL_ALT2("move-horizontal-alt2"),
    ARROW_LEFT("arrow-left"),
    ARROW_LEFT_ALT1("arrow-left-alt1"),
    ARROW_LEFT_ALT2("arrow-left-alt2"),
    ARROW_RIGHT("arrow-right"),
    ARROW_RIGHT_ALT1("arrow-right-alt1"),
    ARROW_RIGHT_ALT2("arrow-right-alt2"),
    ARROW_UP("arrow-up"),
    ARROW_UP_ALT1("arrow-up-alt1"),
    ARROW_UP_ALT2("arrow-up-alt2"),
    ARROW_DOWN("arrow-down"),
    ARROW_DOWN_ALT1("arrow-down-alt1"),
    ARROW_DOWN_ALT2("arrow-down-alt2"),
    CD("cd"),
    STEERING_WHEEL("steering-wheel"),
    MICROPHONE("microphone"),
    HEADPHONES("headphones"),
    VOLUME("volume"),
    VOLUME_MUTE("volume-mute"),
    PLAY("play"),
    PAUSE("pause"),
    STOP("stop"),
    EJECT("eject"),
    FIRST("first"),
    LAST("last"),
    PLAY_ALT("play-alt"),
    FULLSCREEN_EXIT("fullscreen-exit"),
    FULLSCREEN_EXIT_ALT("fullscreen-exit-alt"),
    FULLSCREEN("fullscreen"),
    FULLSCREEN_ALT("fullscreen-alt"),
    IPHONE("iphone"),
    BATTERY_EMPTY("battery-empty"),
    BATTERY_HALF("battery-half"),
    BATTERY_FULL("battery-full"),
    BATTERY_CHARGING("battery-charging"),
    COMPASS("compass"),
    BOX("box"),
    FOLDER_STROKE("folder-stroke"),
    FOLDER_FILL("folder-fill"),
    AT("at"),
    AMPERSAND("ampersand"),
    INFO("info"),
    QUESTION_MARK("question-mark"),
    PILCROW("pilcrow"),
    HASH("hash"),
    LEFT_QUOTE("left-quote"),
    RIGHT_QUOTE("right-quote"),
    LEFT_QUOTE_ALT("left-quote-alt"),
    RIGHT_QUOTE_ALT("right-quote-alt"),
    ARTICLE("article"),
    READ_MORE("read-more"),
    LIST("list"),
    LIST_NESTED("list-nested"),
    BOOK("book"),
    BOOK_ALT("book-alt"),
    BOOK_ALT2("book-alt2"),
    PEN("pen"),
    PEN_ALT_STROKE("pen-alt-stroke"),
    PEN_ALT_FILL("pen-alt-fill"),
    PEN_ALT2("pen-alt2"),
    BRUSH("brush"),
    BRUSH_ALT("brush-alt"),
    EYEDROPPER("eyedropper"),
    LAYERS_ALT("layers-alt"),
    LAYERS("layers"),
    IMAGE("image"),
    CAMERA("camera"),
    APERTURE("aperture"),
    APERTURE_ALT("aperture-alt"),
    CHART("chart"),
    CHART_ALT("chart-alt"),
    BARS("bars"),
    BARS_ALT("bars-alt"),
    EYE("eye"),
    USER("user"),
    HOME("home"),
    CLOCK("clock"),
    LOCK_STROKE("lock-stroke"),
    LOCK_FILL("lock-fill"),
    UNLOCK_STROKE("unlock-stroke"),
    UNLOCK_FILL("unlock-fill"),
    TAG_STROKE("tag-stroke"),
    TAG_FILL("tag-fill"),
    SUN_STROKE("sun-stroke"),
    SUN_FILL("sun-fill"),
    MOON_STROKE("moon-stroke"),
    MOON_FILL("moon-fill"),
    CLOUD("cloud"),
    RAIN("rain"),
    UMBRELLA("umbrella"),
    STAR("star"),
    MAP_PIN_STROKE("map-pin-stroke"),
    MAP_PIN_FILL("map-pin-fill"),
    MAP_PIN_ALT("map-pin-alt"),
    TARGET("target"),
    DOWNLOAD("download"),
    UPLOAD("upload"),
    CLOUD_DOWNLOAD("cloud-download"),
    CLOUD_UPLOAD("cloud-upload"),
    FORK("fork"),
    /**
     * The semicolon ends the constant list. values() and ordinal() follow the order written above,
     * so inserting an entry in the middle renumbers every later constant.
     */
    PAPERCLIP("paperclip");
    
    /**
     * Template for getIconName: the first %s takes the collection name and the second the short
     * name, so "iconic" and "chat" give "iconic:chat".
     */
    private static final String ICON_NAME = "%s:%s";
    /**
     * Must stay the same character as the colon in ICON_NAME, because getIconCollectionName splits
     * on it to undo the formatting.
     */
    private static final String ICON_NAME_SEPARATOR = ":";

    /**
     * Shared by all constants: it is the first argument in create() and the prefix written by
     * getIconName().
     */
    public static final String ICON_COLLECTION_NAME = "iconic";

    public static final String ICON_DESCRIPTION = "Iconic";

    private String name;

    private IconicIcon(String name) {
        this.name = name;
    }

    /**
     * Builds a new component on each call. This matters because a Vaadin component can have only
     * one parent, so one returned Icon should not be added to two layouts.
     */
    public Icon create() {
        return new Icon(ICON_COLLECTION_NAME, name);
    }

    /**
     * Get the complete iconic icon name.
     *
     * @return iconic, example: iconic:chat
     */
    public String getIconName() {
        return String.format(ICON_NAME, ICON_COLLECTION_NAME, name);
    }

    /**
     * Get the iconic Icon collection name from complete icon name.
     *
     * @param iconName The complete icon name contains the collection name
     * @return The icon collection name, example iconic.
     */
    public String getIconCollectionName(String iconName) {
        // Uses only the argument, never this constant. Index 0 of split is the text before the
        // first colon, so "iconic:chat" gives "iconic", a string without a colon comes back whole,
        // ":chat" gives an empty string, and null throws NullPointerException.
        return iconName.split(ICON_NAME_SEPARATOR)[0];
    }
}
