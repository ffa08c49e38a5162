/*
 * Stand-in for Sony's SmartExtension library, which no package registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

/** A touch on the watch's screen: action 0 press, 1 long press, 2 release. */
public class ControlTouchEvent {

    private final int mAction;
    private final int mX;
    private final int mY;

    public ControlTouchEvent(int action, int x, int y) {
        mAction = action;
        mX = x;
        mY = y;
    }

    public int getAction() {
        return mAction;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
