/*
 * Checks ToggleController against Robolectric's shadowed system services: signal bars from a raw
 * strength, the Wi-Fi level and network list, the ringer toggles and the tethering state over
 * time. Before each test, setUp lets SmartConnectHost prepare the application's phone state and
 * only then builds the controller on that application. The Wi-Fi tests change scan results, signal
 * share and the connected network through the shadows between reads, so each assertion depends on
 * the calls made before it. The tethering test moves the shadowed clock instead of waiting.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sonyericsson.extras.liveware.extension.toggles49") // its clock follows SystemClock
public class ToggleControllerTest {

    private Application app;
    private WifiManager wifi;
    private ToggleController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SmartConnectHost.setPhoneState(app);
        wifi = app.getSystemService(WifiManager.class);
        controller = new ToggleController(app);
    }

    @Test
    public void signalBarsFollowTheBands() {
        // Pairs sit on both sides of each step: 2/3 for 0 to 1 bar, then 4/5, 7/8 and 11/12 for
        // the later steps. 31 is still 4 bars, while 99 must give 0 bars, not 4.
        int[][] strengthAndBars = {{0, 0}, {2, 0}, {99, 0}, {3, 1}, {4, 1}, {5, 2}, {7, 2}, {8, 3}, {11, 3}, {12, 4}, {31, 4}};
        for (int[] band : strengthAndBars) {
            // The field is set directly, which works because the test shares the controller's
            // package.
            controller.signalStrength = band[0];
            // The message carries the strength, so a failure names the band that broke.
            assertEquals("strength " + band[0], band[1], controller.getSignalBars());
        }
    }

    @Test
    public void wifiSignalLevelIsZeroWithoutAConnectedNetworkInReachAndBandedOtherwise() {
        // Robolectric's calculateSignalLevel gives this share of the levels, whatever the RSSI
        float[][] shareAndLevel = {{1f, 4}, {0.9f, 3}, {0.6f, 2}, {0.3f, 1}, {0.1f, 0}};
        // These reads use whatever Wi-Fi state setPhoneState left, before this test sets any scan
        // results.
        for (float[] band : shareAndLevel) {
            ShadowWifiManager.setSignalLevelInPercent(band[0]);
            assertEquals("share " + band[0], (int) band[1], controller.getWifiSignalLevel());
        }
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("home", "00:00:00:00:00:01", "[ESS]", -40, 2412)));
        // 0.74 lies between the 0.6 and 0.9 shares, so it gives level 2, as 0.6 did.
        ShadowWifiManager.setSignalLevelInPercent(0.74f); // the bands don't hang on the network's scan level
        assertEquals(2, controller.getWifiSignalLevel());
        ShadowWifiManager.setSignalLevelInPercent(1f);
        // BSSID ...09 is not among the scan results, so the level is 0 even at a full share.
        SmartConnectHost.connect(wifi, "00:00:00:00:00:09", -50);
        assertEquals(0, controller.getWifiSignalLevel());
        SmartConnectHost.connect(wifi, "00:00:00:00:00:01", -50);
        // Now the phone is connected to the scanned BSSID but the scan list is empty, which again
        // gives 0.
        shadowOf(wifi).setScanResults(Collections.<ScanResult>emptyList());
        assertEquals(0, controller.getWifiSignalLevel());
        // Wi-Fi off gives 0 as well; the scan list is still empty at this point.
        wifi.setWifiEnabled(false);
        assertEquals(0, controller.getWifiSignalLevel());
    }

    @Test
    public void wifiNetworkNamesMarkTheConnectedNetworkAndOpenOnes() {
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("wep", "00:00:00:00:00:02", "[WEP]", -60, 2412),
                ShadowScanResult.newInstance("open", "00:00:00:00:00:03", "[ESS]", -60, 2412),
                ShadowScanResult.newInstance("psk", "00:00:00:00:00:04", "[WPA2-PSK-CCMP]", -60, 2412),
                ShadowScanResult.newInstance("eap", "00:00:00:00:00:05", "[WPA2-EAP-CCMP]", -60, 2412),
                ShadowScanResult.newInstance("here", "00:00:00:00:00:01", "[ESS]", -60, 2412)));
        String connected = controller.WIFI_NETWORK_PREFIX_CONNECTED, free = controller.WIFI_NETWORK_PREFIX_FREE;
        // Names keep scan order, and only the "[ESS]" entries get the free prefix. The connected
        // prefix goes before the free one, so "here" at ...01 is already marked connected by the
        // state setPhoneState set.
        assertEquals(Arrays.asList("wep", free + "open", "psk", "eap", connected + free + "here"),
                controller.getWifiNetworkNames());
        SmartConnectHost.connect(wifi, "00:00:00:00:00:04", -60);
        // After connecting to ...04, the connected mark moves to "psk" and "here" keeps only its
        // free prefix.
        assertEquals(Arrays.asList("wep", free + "open", connected + "psk", "eap", free + "here"),
                controller.getWifiNetworkNames());
    }

    @Test
    public void silentAndVibrateSwitchBackToNormalOnTheSecondToggle() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Each toggle returns the mode's new state: true when switched on, false when switched
        // back.
        assertTrue(controller.toggleSilentMode());
        assertTrue(controller.isSilentMode());
        assertFalse(controller.toggleSilentMode());
        // The second toggle leaves the ringer at normal, not at any other mode.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(controller.toggleVibrateMode());
        assertTrue(controller.isVibrateMode());
        assertFalse(controller.toggleVibrateMode());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void tetheringReportsOnForFiveSecondsAfterItIsSwitchedOn() {
        assertFalse(controller.isWifiTetheringEnabled());
        assertTrue(controller.toggleWifiTethering());
        // ShadowSystemClock moves time without sleeping; 4999 ms after the toggle, tethering still
        // reads as on.
        ShadowSystemClock.advanceBy(Duration.ofMillis(4999));
        assertTrue(controller.isWifiTetheringEnabled());
        // At exactly 5000 ms it reads as off, so the on window is 4999 ms long at most.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(controller.isWifiTetheringEnabled());
    }
}
