/*
 * Entry service of the extension: supplies the registration information through ExtensionInfo and
 * picks the control for each host package.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import app.control.base.ControlManager;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * The extension's service: registers the extension and creates the control of each host.
 */
public class ToggleExtensionService extends ExtensionService {

    /** Host app of SmartWatch 2 */
    public static final String SMARTWATCH_2_HOST = "com.sonymobile.smartconnect.smartwatch2";

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new ExtensionInfo(this);
    }

    @Override
    protected ControlExtension createControlExtension(String hostAppPackageName) {
        // Calling equals on the constant also copes with a null package. Any package other than
        // the SmartWatch 2 one gets a ToggleControl.
        if (SMARTWATCH_2_HOST.equals(hostAppPackageName)) {
            return new ControlManager(this, hostAppPackageName);
        }
        return new ToggleControl(this, hostAppPackageName);
    }
}
