/*
 * Stand-in for Sony's SmartExtension library, which no package registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.d;

/** A sensor of the watch; a() gives its type. */
public class a_2 {

    /** A sensor type; a() gives its name. */
    public static class Type {

        private final String mName;

        public Type(String name) {
            mName = name;
        }

        public String a() {
            return mName;
        }
    }

    private final Type mType;

    public a_2(Type type) {
        mType = type;
    }

    public Type a() {
        return mType;
    }
}
