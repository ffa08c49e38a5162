package app.control.base;

import app.util.log.Logger;

/** Log lines of the managed controls, with names for the host's codes. */
public class DebugLog {

    /**
     * All lines go to Logger's single tag.
     */
    public static void log(String message) {
        Logger.log(message);
    }

    /** Names a touch action code of the host: 0 press, 1 long press, 2 release. */
    public static String touchActionName(int action) {
        switch (action) {
        case 0: return "press";
        case 1: return "long press";
        case 2: return "release";
        // Unknown codes keep their number, for example "action 5".
        default: return "action " + action;
        }
    }

    /** Names a click type code of the host: 0 short, 1 long. */
    public static String clickTypeName(int clickType) {
        switch (clickType) {
        case 0: return "short";
        case 1: return "long";
        // Unknown codes keep their number, for example "click 3".
        default: return "click " + clickType;
        }
    }
}
