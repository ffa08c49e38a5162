/*
 * Stand-in for Sony's SmartExtension library, which no package registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

/** A sensor of the watch. */
public class AccessorySensor {

    /** A sensor type. */
    public static class Type {

        private final String mName;

        public Type(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    private final Type mType;

    public AccessorySensor(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
