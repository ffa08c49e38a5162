/*
 * Stand-in for Sony's SmartExtension library, which no package registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;

/** Registration information of an extension, read by the host. */
public abstract class RegistrationInformation {

    /** API version value for an API the extension does not use. */
    public static final int API_NOT_REQUIRED = 0;

    /** The API versions the extension asks of the host. */
    public abstract int a();

    public abstract int b();

    public abstract int c();

    public abstract int d();

    public abstract int getRequiredNotificationApiVersion();

    public abstract int f();

    /** The extension's registration values. */
    public abstract ContentValues getExtensionRegistrationConfiguration();

    /** Whether a widget of the host's widget and API versions is supported. */
    public abstract boolean a(int widgetImplementationApiVersion, int apiVersion);

    /** Whether the extension takes a sensor of the host. */
    public abstract boolean isSensorSupported(AccessorySensor sensor);
}
