/*
 * Tests the SmartWatch 2 gallery control through SmartConnectHost. Each test starts with the phone
 * state set and START sent, then sends host calls. summary reduces each message to one line, and
 * the tests compare those lines with lists built by list and tiles. Together they cover the layout
 * sent on resume, the restored list position, press-then-click toggles, the quadrant-to-slot
 * mapping, the Wi-Fi list, refreshes on broadcasts and signal changes, and the colour of the
 * battery icon.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import static com.sonyericsson.extras.liveware.extension.util.ExtensionService.*;
import static com.sonyericsson.extras.liveware.extension.util.control.ControlExtension.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryControllerTest {

    /**
     * Stripped from image URIs, which leaves the resource id that the expected lines give as an
     * R.drawable number.
     */
    private static final String RESOURCES = "android.resource://com.sonyericsson.extras.liveware.extension.toggles49/";

    private SmartConnectHost host;

    @Before
    public void startSmartWatch2() {
        host = SmartConnectHost.start(ToggleExtensionService.SMARTWATCH_2_HOST);
        SmartConnectHost.setPhoneState(host.app);
        // Only START is sent here; each test sends RESUME itself, after setting any preferences it
        // needs.
        host.send(START);
    }

    /** Each message as its action and its layout, list position or view, with an image's resource if sent by URI. */
    static List<String> summary(List<Intent> sent) {
        List<String> lines = new ArrayList<String>();
        for (Intent intent : sent) {
            // Uses the layout extra, falls back to layout_reference, and shows -1 if the message
            // has neither.
            String line = intent.getAction() + " " + intent.getIntExtra("layout", intent.getIntExtra("layout_reference", -1));
            if (LIST_COUNT.equals(intent.getAction())) line += " " + intent.getIntExtra("list_count", -1);
            if (LIST_POSITION.equals(intent.getAction())) line += " " + intent.getIntExtra("list_position", -1);
            if (intent.hasExtra("uri")) line += " " + intent.getStringExtra("uri").replace(RESOURCES, "");
            Parcelable[] views = intent.getParcelableArrayExtra("layout_data");
            for (int k = 0; views != null && k < views.length; k++) {
                line += " " + ((Bundle) views[k]).getInt("layout_reference");
                // Each view in layout_data must carry image data.
                assertNotNull(((Bundle) views[k]).getByteArray("data"));
            }
            lines.add(line);
        }
        return lines;
    }

    static List<String> list(String... lines) {
        List<String> list = new ArrayList<String>();
        for (String line : lines) list.add(line);
        return list;
    }

    static String tiles(int item) {
        // Item 0 holds icon1 to icon4 and item 1 holds icon5 to icon8, counted up from the first
        // id. For example, tiles(1) gives the item_gallery1 layout followed by icon5 and the next
        // three ids.
        int first = item == 0 ? R.id.icon1 : R.id.icon5;
        return LIST_ITEM + " " + (item == 0 ? R.layout.item_gallery0 : R.layout.item_gallery1)
                + " " + first + " " + (first + 1) + " " + (first + 2) + " " + (first + 3);
    }

    private List<Intent> press(int action, int x, int y) {
        // Action 0 is a press and action 1 a long press.
        return host.send(TOUCH, "action", action, "x", x, "y", y);
    }

    private List<Intent> select(String action, int item) {
        return host.send(action, "layout_reference", R.id.gallery, "list_item_position", item);
    }

    @Test
    public void galleryShowsLayoutListAndInfoIconsAndKeepsItsPosition() {
        // On resume: the gallery layout, a list count of 2, position 0, and the four info icons.
        // Only the fourth, the NFC icon, is sent by URI.
        assertEquals(list(SHOW_LAYOUT + " " + R.layout.gallery, LIST_COUNT + " " + R.id.gallery + " 2",
                LIST_POSITION + " " + R.id.gallery + " 0", SEND_IMAGE + " " + R.id.infoicon1, SEND_IMAGE + " " + R.id.infoicon2,
                SEND_IMAGE + " " + R.id.infoicon3, SEND_IMAGE + " " + R.id.infoicon4 + " " + R.drawable.nfcon48),
                summary(host.send(RESUME)));
        assertEquals(list(tiles(1)), summary(select(REQUEST_LIST_ITEM, 1)));
        select(LIST_ITEM_SELECTED, 1);
        host.send(PAUSE);
        // Index 2 is the list position message; after item 1 was selected, pause and resume
        // restore position 1.
        assertEquals(LIST_POSITION + " " + R.id.gallery + " 1", summary(host.send(RESUME)).get(2));
    }

    @Test
    public void pressThenClickRunsThePressedSlotsToggle() {
        host.send(RESUME);
        // The point (40,130) is the lower left quadrant, slot 3, whose default type is the silent
        // toggle. The click then redraws icon3 and sends both items again.
        press(0, 40, 130);
        assertEquals(list(SEND_IMAGE + " " + R.id.icon3 + " " + R.drawable.silenton88v2, tiles(0), tiles(1)),
                summary(select(LIST_ITEM_CLICK, 0)));
        assertEquals(AudioManager.RINGER_MODE_SILENT, host.app.getSystemService(AudioManager.class).getRingerMode());
    }

    @Test
    public void longPressShowsWifiListAndPressBringsTilesBack() {
        host.send(RESUME);
        // A long press swaps the item for the Wi-Fi list layout.
        assertEquals(list(LIST_ITEM + " " + R.layout.item_gallery_wifi_list + " " + R.id.wifilist), summary(press(1, 40, 40)));
        assertEquals(list(tiles(0), tiles(1)), summary(press(0, 40, 40)));
    }

    @Test
    public void wifiBroadcastsRefreshTilesAndSignalChangesTheSignalIcon() {
        host.send(RESUME);
        host.app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        assertEquals(list(tiles(0), tiles(1)), summary(host.received()));
        // At -97 dBm only the signal icon, infoicon1, is sent again.
        SmartConnectHost.setGsmSignal(host.app, -97);
        assertEquals(list(SEND_IMAGE + " " + R.id.infoicon1), summary(host.received()));

        // back from the Wi-Fi list on item 1 the control is paused and resumed, and still listens
        select(LIST_ITEM_SELECTED, 1);
        // A long press on item 1 and the press that follows pause and resume the control, and the
        // signal change after that must still be sent.
        press(1, 40, 40);
        press(0, 40, 40);
        SmartConnectHost.setGsmSignal(host.app, -89);
        assertEquals(list(SEND_IMAGE + " " + R.id.infoicon1), summary(host.received()));
    }

    @Test
    public void aPressPicksTheSlotOfItsQuadrantAndAClickWithoutOneDoesNothing() {
        for (int slot = 1; slot <= 8; slot++) {
            // Every slot gets type 4, the sync toggle, so no slot holds a Wi-Fi tile; START is
            // sent again before RESUME.
            PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("slot" + slot, "4").commit();
        }
        host.send(START);
        host.send(RESUME);
        // A click with no press before it sends nothing.
        assertEquals(list(), summary(select(LIST_ITEM_CLICK, 0)));
        int[][] quadrants = {{40, 40}, {130, 40}, {40, 130}, {130, 130}};
        for (int slot = 1; slot <= 8; slot++) {
            select(LIST_ITEM_SELECTED, slot <= 4 ? 0 : 1);
            press(0, quadrants[(slot - 1) % 4][0], quadrants[(slot - 1) % 4][1]);
            // Slot 6 uses quadrant index (6 - 1) % 4 = 1, that is (130,40), on item 1, and expects
            // a redraw of icon1 + 5. The first message back is the redrawn tile.
            assertEquals("slot " + slot, R.id.icon1 + slot - 1, select(LIST_ITEM_CLICK, 0).get(0).getIntExtra("layout_reference", -1));
        }
        host.app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION)); // no Wi-Fi tile to refresh
        assertEquals(list(), summary(host.received()));
    }

    @Test
    public void wifiBroadcastsDoNotRefreshTheWifiList() {
        host.send(RESUME);
        // While the Wi-Fi list shows, a Wi-Fi broadcast brings no refresh.
        press(1, 40, 40);
        host.app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        assertEquals(list(), summary(host.received()));
    }

    @Test
    public void theBatteryIconTurnsToTheAlertColourAtFifteenAndBelow() {
        // Checks levels 16 and 15. Each level is a sticky broadcast without the plugged extra.
        // Index 4 of the resume messages is the second info icon, and the pause lets the next
        // resume send it again.
        for (int level = 16; level >= 15; level--) {
            host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
            byte[] png = host.send(RESUME).get(4).getByteArrayExtra("data");
            host.send(PAUSE);
            Bitmap battery = BitmapFactory.decodeByteArray(png, 0, png.length);
            int p = battery.getPixel(15, 40);
            // The pixel must be strongly red with little green at level 15 and not at 16.
            assertEquals("level " + level, level <= 15, Color.red(p) > 100 && Color.green(p) < 50);
        }
    }
}
