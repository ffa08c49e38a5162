/*
 * Stand-in for Sony's SmartExtension library, which no package registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.c;

import android.content.ContentValues;

import com.sonyericsson.extras.liveware.extension.util.d.a_2;

/** Registration information of an extension, read by the host. */
public abstract class i {

    /** API version value for an API the extension does not use. */
    public static final int b = 0;

    /** The API versions the extension asks of the host, a() to f(). */
    public abstract int a();

    public abstract int b();

    public abstract int c();

    public abstract int d();

    public abstract int e();

    public abstract int f();

    /** The extension's registration values. */
    public abstract ContentValues g();

    /** Whether a widget of the host's widget and API versions is supported. */
    public abstract boolean a(int widgetImplementationApiVersion, int apiVersion);

    /** Whether the extension takes a sensor of the host. */
    public abstract boolean a(a_2 sensor);
}
