/*
 * Drives the extension through SmartConnectHost as a host would and checks the single REGISTRATION
 * broadcast that ExtensionService builds from the extension's registration values and API
 * versions; a second test checks which sensor types ExtensionInfo accepts.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToggleExtensionServiceTest {

    @Test
    public void registrationAnswersTheHostWithTheExtensionsValues() {
        SmartConnectHost host = SmartConnectHost.start(SmartConnectHost.SMARTWATCH_HOST);
        List<Intent> sent = host.send(ExtensionService.REGISTER);
        assertEquals(1, sent.size());
        Intent registration = sent.get(0);
        assertEquals(ExtensionService.REGISTRATION, registration.getAction());
        assertEquals("Toggles", registration.getStringExtra("name"));
        assertEquals(PrefActivity.class.getName(), registration.getStringExtra("configurationActivity"));
        String resources = "android.resource://com.sonyericsson.extras.liveware.extension.toggles49/";
        assertEquals(resources + R.drawable.icon36, registration.getStringExtra("extensionIconUri"));
        assertEquals(resources + R.drawable.icon256, registration.getStringExtra("iconLargeUri"));
        assertEquals("com.sonyericsson.extras.liveware.extension.toggles49", registration.getStringExtra("packageName"));
        // sendRegistration writes a(), b(), c(), d(), getRequiredNotificationApiVersion() and f()
        // in this order, so the last two ask for no API, since 0 is API_NOT_REQUIRED.
        assertArrayEquals(new int[] {2, 2, 1, 1, 0, 0}, registration.getIntArrayExtra("api_versions"));
    }

    @Test
    public void onlyAnAccelerometerIsAccepted() {
        ExtensionInfo info = new ExtensionInfo(RuntimeEnvironment.getApplication());
        // Acceptance here goes by the type's name string, since AccessorySensor carries nothing
        // else.
        assertTrue(info.isSensorSupported(new AccessorySensor(new AccessorySensor.Type("Accelerometer"))));
        assertFalse(info.isSensorSupported(new AccessorySensor(new AccessorySensor.Type("Light"))));
    }
}
