/*
 * Stand-in for Sony's SmartExtension library, which no package registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;

public class ExtensionUtils {

    /** The android.resource:// URI of one of the extension's resources. */
    public static String getUriString(Context context, int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
    }
}
