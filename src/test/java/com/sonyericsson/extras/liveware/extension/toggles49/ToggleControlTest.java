/*
 * Tests the bitmap control on the original SmartWatch host. Setup sets the phone state, keeps the
 * Wi-Fi and audio managers for checking toggles, and sends START. Each test stores slot types with
 * setSlots before RESUME, then sends taps and swipes. frame asserts exactly one bitmap and where
 * it was drawn, and drawn probes an area for the active or the white colour. Frames at -1,-1 are
 * whole screens, while positions such as 64,0 are single 64-pixel tiles.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import static com.sonyericsson.extras.liveware.extension.util.ExtensionService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class ToggleControlTest {

    private SmartConnectHost host;
    private WifiManager wifi;
    private AudioManager audio;

    @Before
    public void startSmartWatch() {
        host = SmartConnectHost.start(SmartConnectHost.SMARTWATCH_HOST);
        SmartConnectHost.setPhoneState(host.app);
        wifi = host.app.getSystemService(WifiManager.class);
        audio = host.app.getSystemService(AudioManager.class);
        host.send(START);
    }

    /** The one frame sent, checked to be drawn at x, y (-1 for a whole frame). */
    static Bitmap frame(List<Intent> sent, int x, int y) {
        // Fails unless exactly one message came back.
        assertEquals(1, sent.size());
        assertEquals(ControlExtension.SHOW_BITMAP, sent.get(0).getAction());
        // A whole frame carries no x or y extra, so both read as -1.
        assertEquals(x, sent.get(0).getIntExtra("x", -1));
        assertEquals(y, sent.get(0).getIntExtra("y", -1));
        byte[] png = sent.get(0).getByteArrayExtra("data");
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Whether the area holds a pixel of the active (cyan) or, if not, the white colour. */
    static boolean drawn(Bitmap frame, boolean active, int left, int top, int right, int bottom) {
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int p = frame.getPixel(x, y);
                // Active means cyan: red under 30 and blue over 60. White means both red and blue
                // over 150. The loop returns at the first match, and an empty area gives false.
                if (active ? Color.red(p) < 30 && Color.blue(p) > 60 : Color.red(p) > 150 && Color.blue(p) > 150) return true;
            }
        }
        return false;
    }

    private List<Intent> tap(int x, int y) {
        // Action 2 is a release, which is what this control treats as a tap.
        return host.send(TOUCH, "action", 2, "x", x, "y", y);
    }

    private void setSlots(String... types) {
        // Sets slots 1 to n only; the others keep their defaults, slot N being type N-1.
        for (int slot = 1; slot <= types.length; slot++) {
            PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("slot" + slot, types[slot - 1]).commit();
        }
    }

    @Test
    public void tilesAndStatusPageFollowSwipesAndWifiBroadcasts() {
        Bitmap tiles = frame(host.send(RESUME), -1, -1);
        assertTrue(drawn(tiles, true, 30, 18, 36, 22)); // full Wi-Fi signal arc
        // The signal is set before the swipe so that the status page can draw its signal bar.
        SmartConnectHost.setGsmSignal(host.app, -89);

        Bitmap status = frame(host.send(SWIPE, "direction", 3), -1, -1);
        assertTrue(drawn(status, true, 7, 40, 12, 45)); // signal bar
        assertTrue(drawn(status, true, 44, 44, 62, 46)); // battery
        assertTrue(drawn(status, true, 82, 30, 86, 34)); // GPS
        assertTrue(drawn(status, true, 100, 15, 125, 40)); // NFC's N
        // Swiping back shows page 0 again with its full Wi-Fi arc.
        assertTrue(drawn(frame(host.send(SWIPE, "direction", 2), -1, -1), true, 30, 18, 36, 22));

        host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        frame(host.received(), -1, -1);
        // After the pause, the same broadcast must bring nothing.
        host.send(PAUSE);
        host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        assertTrue(host.received().isEmpty());
    }

    @Test
    public void tapRunsEachToggleAndRedrawsItsTile() {
        // Types 0, 2, 4 and 7 are Wi-Fi, silent, sync and Bluetooth.
        setSlots("0", "2", "4", "7");
        host.send(RESUME);
        // The sync state is read first, so the check after the tap holds whichever value it
        // started with.
        boolean sync = ContentResolver.getMasterSyncAutomatically();
        // The Wi-Fi tap redraws the whole frame; the other three redraw only their own tile at its
        // quadrant's corner.
        frame(tap(20, 20), -1, -1);
        assertFalse(wifi.isWifiEnabled());
        frame(tap(100, 20), 64, 0);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        frame(tap(20, 100), 0, 64);
        assertEquals(!sync, ContentResolver.getMasterSyncAutomatically());
        frame(tap(100, 100), 64, 64);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        host.send(PAUSE);
        setSlots("3", "1", "5", "6");
        // Wi-Fi is switched back on so that the hotspot tap can be seen turning it off.
        wifi.setWifiEnabled(true);
        host.send(RESUME);
        // Slot 1 now holds type 3, vibrate.
        frame(tap(20, 20), -1, -1); // from silent: the whole frame
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        frame(tap(100, 20), 64, 0); // mobile data: SDK 35 has no setter to call
        frame(tap(20, 100), 0, 64);
        assertFalse(wifi.isWifiEnabled()); // the hotspot takes Wi-Fi off first
        // Type 6 is power saving: the ringer goes silent and brightness is set to 1.
        frame(tap(100, 100), -1, -1);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, Settings.System.getInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void aPhoneWithoutBluetoothStillDrawsAndTakesTapsOnItsTile() {
        // The phone has no Bluetooth, yet the tile is drawn and a tap on it still sends its tile.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        setSlots("7");
        frame(host.send(RESUME), -1, -1);
        frame(tap(20, 20), 0, 0);
    }

    @Test
    public void wifiListShowsConnectedNetworkFirstAndOpenOnesFree() {
        host.send(RESUME);
        // Rows are about 12 pixels high. Home is connected, so it comes first, although the scan
        // lists cafe first. A white mark on the right flags an open network, and office, using
        // WEP, has none.
        Bitmap list = frame(host.send(SWIPE, "direction", 1), -1, -1);
        assertTrue(drawn(list, false, 1, 3, 30, 13)); // home, connected
        assertFalse(drawn(list, false, 100, 3, 128, 13));
        assertTrue(drawn(list, false, 100, 15, 128, 25)); // cafe, free
        assertFalse(drawn(list, false, 100, 27, 128, 37)); // office, WEP
        assertTrue(drawn(frame(host.send(SWIPE, "direction", 0), -1, -1), true, 30, 18, 36, 22));
    }

    @Test
    public void swipesWrapAroundThePagesButNotWhileTheWifiListShows() {
        host.send(RESUME);
        assertTrue(drawn(frame(host.send(SWIPE, "direction", 2), -1, -1), true, 100, 15, 125, 40)); // page 1
        assertTrue(drawn(frame(host.send(SWIPE, "direction", 3), -1, -1), true, 30, 18, 36, 22)); // page 0
        host.send(SWIPE, "direction", 1);
        // With the Wi-Fi list showing, side swipes send nothing.
        assertTrue(host.send(SWIPE, "direction", 2).isEmpty());
        assertTrue(host.send(SWIPE, "direction", 3).isEmpty());
        assertTrue(drawn(frame(host.send(SWIPE, "direction", 0), -1, -1), true, 30, 18, 36, 22));
    }

    @Test
    public void onTheStatusPageOnlyTheLowerTilesTakeTaps() {
        // Slots 5 and 6 are Wi-Fi and silent; on the status page they are the lower tiles.
        setSlots("0", "2", "3", "7", "0", "2");
        host.send(RESUME);
        host.send(SWIPE, "direction", 3);
        // Taps on the upper half of the status page send nothing and change nothing.
        assertTrue(tap(20, 20).isEmpty());
        assertTrue(tap(100, 20).isEmpty());
        assertTrue(wifi.isWifiEnabled());
        frame(tap(20, 100), -1, -1);
        assertFalse(wifi.isWifiEnabled());
        frame(tap(100, 100), 64, 64);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void powerSavingSwitchesThingsOffAndAWifiToggleEndsIt() {
        // Slot 1 is power saving and slot 2 Wi-Fi.
        setSlots("6", "0");
        host.send(RESUME);
        frame(tap(20, 20), -1, -1);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, Settings.System.getInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // The Wi-Fi toggle turns Wi-Fi back on and ends power saving, so the next tap on slot 1
        // starts power saving again.
        frame(tap(100, 20), -1, -1);
        assertTrue(wifi.isWifiEnabled());
        frame(tap(20, 20), -1, -1); // power saving again, not its end
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void aSlotOfAnUnknownTypeDrawsAndTogglesNothing() {
        // Type 9 matches no toggle: nothing active is drawn in the top left tile, a tap sends
        // nothing, and Wi-Fi stays on.
        setSlots("9");
        assertFalse(drawn(frame(host.send(RESUME), -1, -1), true, 0, 0, 64, 64));
        assertTrue(tap(20, 20).isEmpty());
        assertTrue(wifi.isWifiEnabled());
    }
}
