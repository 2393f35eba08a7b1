/*
 * Holds string templates for three kinds of commands: JavaScript calls run in the browser, shell
 * lines sent over SSH, and xpra command lines, plus a few fixed program names and expected output
 * texts. Nothing here runs anything; callers fill the placeholders and send the result. In the JS
 * templates each $N is bound by Page.executeJs to the Nth argument after the script, and in
 * VirtualClient the window calls pass the canvas div element as $0. The SSH and XPRA templates use
 * %s slots that the caller fills in order.
 */
package org.belledex.vaadin.dvirtual.client;

import java.io.Serializable;

public class Command implements Serializable {

    public static final long serialVersionUID = 7011829517489716316L;

    private Command() {
    }

    /**
     * Browser function calls. Each template's $N count must match the arguments given to
     * executeJs, or the function receives undefined for the missing ones.
     */
    public class JS {
        public static final String ALL_WINDOWS_VISIBLE = "allWindowsVisible($0, $1)";
        public static final String ANCHOR_CLICK = "$0.click()";
        public static final String ARRANGE_WINDOWS = "arrangeWindows($0, $1)";
        public static final String CLIENT_PROPERTIES = "clientProperties($0)";
        public static final String CLIPBOARD_ACTIVE = "clipboardActive($0)";
        public static final String CLIPBOARD_DATA = "clipboardData($0)";
        public static final String CLOSE_ALL_WINDOWS = "closeAllWindows($0)";
        public static final String CLOSE_WINDOW = "closeWindow($0, $1)";
        /**
         * Twelve slots, filled by VirtualClient.createNewWindow in this order: canvas element,
         * window id, parent id, title, x, y, width, height, window type text, override-redirect
         * flag, clipboard flag, auto-center flag.
         */
        public static final String CREATE_NEW_WINDOW = "createNewWindow($0, $1, $2, $3, $4, $5, $6, $7, $8, $9, $10, $11)";
        public static final String DISABLE_BARS = "disableBars($0)";
        public static final String DRAW_CANVAS = "drawCanvas($0, $1, $2)";
        public static final String DRAW_CURSOR = "drawCursor($0, $1, $2, $3, $4, $5)";
        public static final String DRAW_WINDOW_ICON = "drawWindowIcon($0, $1, $2)";
        public static final String FULL_SCREEN_FINAL = "fullScreenFinal()";
        public static final String INIT = "init($0)";
        public static final String MOVE_RESIZE_WINDOW = "moveResizeWindow($0, $1, $2, $3, $4, $5, $6)";
        public static final String NEW_WINDOW_FOCUS = "newWindowFocus($0, $1)";
        public static final String NEW_WINDOW_TITLE = "newWindowTitle($0, $1, $2)";
        public static final String PING_FROM_BROWSER = "pingFromBrowser($0)";
        public static final String REMOVE_OLD_WINDOWS = "removeOldWindows($0)";
        public static final String RESET = "reset()";
        public static final String RESIZE_WINDOW = "resizeWindow($0, $1, $2, $3, $4, $5, $6)";
        public static final String SCREENSHOT = "screenshot($0)";
        public static final String SHOW_MENU_BAR_ITEMS = "showMenuBarItems()";
        public static final String SHOW_NOTIFICATIONS = "showNotifications($0)";
        public static final String TRANSLATIONS = "translations($0, $1)";
        public static final String UPDATE_WINDOWS_FOCUS = "updateWindowsFocus($0, $1)";
        public static final String WINDOW_ACTION = "windowAction($0, $1, $2)";

        private JS() {
        }
    }

    /**
     * Shell lines run over SSH; each %s is filled by the caller in order.
     */
    public class SSH {

        public static final String CREATE_XPRA_FILE = "touch %s/xpra.conf";

        public static final String CREATE_XPRA_FOLDER = "mkdir -m 700 -p %s";

        public static final String DELETE_XPRA_FOLDER = "rm -rf %s";

        /**
         * Deletes only regular files directly in the home folder (depth 1) whose names match the
         * pattern and that were last modified more than 14 days ago.
         */
        public static final String DELETE_FAKEXINERAMA_FILES = "find ~/ -maxdepth 1 -name \".:*fakexinerama\" -type f -mtime +14 -delete";
        public static final String EXECUTE = "exec";

        public static final String FIND_APPLICATION = "command -v %s";

        /**
         * Prints "true" only when the path exists; a missing path gives empty output rather than
         * "false".
         */
        public static final String FIND_APPLICATION_WITH_PATH = "test -e %s && echo \"true\"";

        /**
         * Takes the two %s as the first and last port of a range, lists the ports the seq range
         * has that ss does not show as a local TCP port, shuffles them and keeps at most two. Both
         * inputs are sorted the same way because comm needs sorted input.
         */
        public static final String FIND_FREE_XPRA_PORT = "comm -23 <(seq %s %s | sort) <(ss -tan | awk '{print $4}' | cut -d':' -f2 | grep \"[0-9]\\{1,5\\}\" | sort -u) | shuf | head -n 2";

        public static final String FIND_LOCALE = "locale -a";

        /**
         * Sixteen %s slots, four per setting. Each grep -qxF looks for the exact whole line and
         * the echo appends it only when absent, so running this again does not add duplicate
         * lines.
         */
        public static final String INIT_XPRA_FILE = "grep -qxF 'socket-dirs = %s' %s/xpra.conf || echo 'socket-dirs = %s' >> %s/xpra.conf; "
                + "grep -qxF 'socket-dir = %s' %s/xpra.conf || echo 'socket-dir = %s' >> %s/xpra.conf; "
                + "grep -qxF 'log-dir = %s' %s/xpra.conf || echo 'log-dir = %s' >> %s/xpra.conf; "
                + "grep -qxF 'bind = %s/' %s/xpra.conf || echo 'bind = %s/' >> %s/xpra.conf; ";

        public static final String KILL_XPRA_PULSEAUDIO = "pkill -TERM -u %s -x pulseaudio";

        /**
         * Lists the numeric /proc folders owned by the given user that are older than three
         * minutes, cuts out the process id and sends each the default kill signal.
         */
        public static final String KILL_XPRA_ALL_3MIN = "find /proc -maxdepth 1 -user %s -regex '/proc/[0-9]*' -type d -mmin +3 | cut -d '/' -f 3 | xargs kill";

        /**
         * Zombie processes cannot be killed themselves, so this takes the parent id of each user
         * process in state Z and kills that parent with signal 9.
         */
        public static final String KILL_XPRA_ZOMBIE = "ps -U %s -o state=,ppid= | grep Z | grep -v PID | awk '{ print $2 }' | xargs kill -9";
        /**
         * Prints the permissions, size, three date fields and name fields $9 to $20, so a name
         * with spaces keeps up to twelve of its words.
         */
        public static final String LIST_FOLDER = "cd %s && ls -l --group-directories-first | awk '{print $1,$5,$6,$7,$8,$9,$10,$11,$12,$13,$14,$15,$16,$17,$18,$19,$20}'";
        public static final String SFTP = "sftp";

        public static final String USER_HOME = "echo ~%s";

        private SSH() {
        }
    }

    public class XPRA {

        public static final String DETACH = "xpra detach :%s";

        public static final String LIST = "xpra list";

        public static final String LIST_STATUS = "LIVE session at :%s\n";

        public static final String INFO_NUNMBER_OF_WINDOWS = "xpra info :%s | grep 'state.windows' | cut -f 2 -d '='";

        public static final String INFO_OF_PARENT_WINDOW = "xpra info :%s | grep 'window-type' | cut -f 2 -d '='";

        public static final String NO_XPRA_SESSION = "no xpra sessions found";

        /**
         * Slots in order: display number, bind host, bind port, LANG value, XDG_RUNTIME_DIR value
         * and the child command. The session ends when its started children exit.
         */
        public static final String START = "xpra start :%s --bind-tcp=%s:%s --tcp-auth=none --pulseaudio=no --webcam=no --start-new-commands=yes --env=LANG=%s --env=XDG_RUNTIME_DIR=%s --exit-with-children=yes --start-child=\"%s\"";

        /**
         * Starts another child command inside an already running display instead of starting a new
         * server.
         */
        public static final String START_CHILD = "xpra control :%s --pulseaudio=no --env=LANG=%s --env=XDG_RUNTIME_DIR=%s start-child \"%s\"";
        /**
         * Same slots and order as START, with the session made read-only.
         */
        public static final String START_TEST = "xpra start :%s --bind-tcp=%s:%s --readonly=yes --tcp-auth=none --pulseaudio=no --webcam=no --start-new-commands=yes "
                + " --env=LANG=%s --env=XDG_RUNTIME_DIR=%s --exit-with-children=yes --start-child=\"%s\"";

        public static final String STOP = "xpra stop :%s";

        public static final String TERMINAL_APPLICATION = "xterm";

        public static final String VERSION = "xpra version :%s";

        public static final String WINDOWS_TITLE = "xpra info :%s | grep 'windows.*.title' | grep -v 'icon'";

        public static final String XPRA_APPLICATION = "xpra";

        private XPRA() {
        }
    }

}
