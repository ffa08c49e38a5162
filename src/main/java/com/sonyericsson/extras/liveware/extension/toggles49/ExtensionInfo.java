/*
 * Supplies the registration data the host reads for this extension: fixed values from the
 * overridden version methods, a ContentValues of named keys describing the extension, and a sensor
 * check that accepts accelerometers. The constructor stores the context that
 * getExtensionRegistrationConfiguration later needs to resolve strings, icon URIs and the package
 * name.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;

/**
 * Registration information of the extension.
 */

public class ExtensionInfo extends RegistrationInformation {

    /**
     * Create extension info object.
     * 
     * @param context The application context
     */
    protected ExtensionInfo(final Context context) {
        // Failing here, not at first use, keeps mContext non-null for every later call.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }
    
    @Override
    public int a() {
        return 2;
    }

    @Override
    public int b() {
        return 2;
    }
    
    @Override
    public int c() {
        return 1;
    }
    
    @Override
    public int d() {
        return 1;
    }

    @Override
    public int getRequiredNotificationApiVersion() {
        return API_NOT_REQUIRED;
    }
    
    @Override
    public int f() {
        return API_NOT_REQUIRED;
    }
    
    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        // Icon resources are turned into URI strings: the 256 px image goes to the large-icon key,
        // the 36 px one to the main icon key and the 48 px one to the 48 px key.
        final String extensionIcon = ExtensionUtils.getUriString(mContext, R.drawable.icon256);
        final String xhdpiIcon = ExtensionUtils.getUriString(mContext, R.drawable.icon36);
        final String hdpiIcon = ExtensionUtils.getUriString(mContext, R.drawable.icon48);

        final ContentValues values = new ContentValues();
        values.put("extension_key", "com.sonyericsson.extras.liveware.extension.toogles49.key");
        values.put("configurationActivity", PrefActivity.class.getName());
        values.put("configurationText", mContext.getString(R.string.configuration_text));
        values.put("name", mContext.getString(R.string.extension_name));

        values.put("extensionIconUri", xhdpiIcon);
        values.put("extension48PxIconUri", hdpiIcon);
        values.put("iconLargeUri", extensionIcon);

        // Uses the same API_NOT_REQUIRED value returned above, so the host sees one notification
        // requirement in both places.
        values.put("notificationApiVersion", getRequiredNotificationApiVersion());
        values.put("packageName", mContext.getPackageName());
        return values;
    }

    @Override
    public boolean a(final int widgetImplementationApiVersion, final int apiVersion) {
        // Returns true for every pair of version numbers.
        return true;
    }

    @Override
    public boolean isSensorSupported(final AccessorySensor sensor) {
        final String accelerometerType = "Accelerometer";
        // The match is on the exact, case-sensitive type name; any other sensor type gives false.
        if (accelerometerType.equals(sensor.getType().getName())) {
            return true;
        }
        return false;
    }

    final Context mContext;

}
