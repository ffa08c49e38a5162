/*
 * Plays a scripted session of both watch hosts against one extension service under Robolectric and
 * prints a transcript: first the registration extras and the settings activity, then, for each
 * host call, the call's label and every message the extension sent back to that host. play sends a
 * call through SmartConnectHost.send and hands the returned intents to print. Events that arrive
 * without a call, such as broadcasts and signal changes, go to print through received. print turns
 * each image extra into a PNG file through save. The images counter is shared by both hosts, so
 * the files of one run are numbered in the order they were sent.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import static com.sonyericsson.extras.liveware.extension.util.ExtensionService.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the SmartConnect host app against the extension on both watches,
 * prints each message the extension sends back and saves each image under target/watch/.
 * Run with: mvn test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Relative to the working directory; playHost creates it before the first save writes into it.
     */
    private final File out = new File("target/watch");
    /**
     * Running number of saved images; save increments it before use, so the first file of a run is
     * 001.
     */
    private int images;

    @Test
    public void playHost() throws Exception {
        // Without the directory, the FileOutputStream in save would throw FileNotFoundException on
        // the first image.
        out.mkdirs();
        // Any host package but the SmartWatch 2 one gets a ToggleControl from the service, which
        // draws whole bitmaps and 64-pixel tiles.
        SmartConnectHost sw = SmartConnectHost.start(SmartConnectHost.SMARTWATCH_HOST);
        // The phone state is set before registration and start, so the first frames already show
        // the battery, Wi-Fi, NFC, GPS and signal values set there.
        SmartConnectHost.setPhoneState(sw.app);

        System.out.println("== registration");
        // The first message back is taken as the registration; get(0) throws if the extension sent
        // nothing.
        Intent registration = sw.send(REGISTER).get(0);
        for (String key : registration.getExtras().keySet()) {
            Object value = registration.getExtras().get(key);
            // Arrays are printed with Arrays.toString, since an int[]'s own toString shows only
            // its type and hash.
            System.out.println("  " + key + " = " + (value instanceof int[] ? java.util.Arrays.toString((int[]) value) : value));
        }
        // The registration names the settings activity by class name; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<?> settings = Class.forName(registration.getStringExtra("configurationActivity"));
        Activity activity = Robolectric.buildActivity(settings.asSubclass(Activity.class)).setup().get();
        // With no stored choice, slot 1 reads back as type 0.
        System.out.println("  settings activity started: " + activity.getTitle() + ", slot 1 type " + PrefActivity.getSlot1Type(activity));

        System.out.println("== SmartWatch");
        play(sw, "start", START);
        play(sw, "resume, page 0", RESUME);
        // SignalStrengthListenerTest reads a GSM signal of -89 dBm as level 12.
        SmartConnectHost.setGsmSignal(sw.app, -89);
        // Action 2 is a release. A point at 20 or 100 falls in the left or right and the top or
        // bottom 64-pixel quadrant, so these four taps hit slots 1 to 4.
        play(sw, "tap Wi-Fi tile", TOUCH, "action", 2, "x", 20, "y", 20);
        play(sw, "tap mobile data tile", TOUCH, "action", 2, "x", 100, "y", 20);
        play(sw, "tap silent tile", TOUCH, "action", 2, "x", 20, "y", 100);
        play(sw, "tap vibrate tile", TOUCH, "action", 2, "x", 100, "y", 100);
        // Either side swipe moves to the other page. Page 1 takes taps only on its lower tiles,
        // slots 5 and 6.
        play(sw, "swipe to page 1", SWIPE, "direction", 3);
        play(sw, "tap sync tile", TOUCH, "action", 2, "x", 20, "y", 100);
        play(sw, "tap hotspot tile (Wi-Fi goes off)", TOUCH, "action", 2, "x", 100, "y", 100);
        play(sw, "swipe back to page 0", SWIPE, "direction", 2);
        play(sw, "tap Wi-Fi tile again", TOUCH, "action", 2, "x", 20, "y", 20);
        // Direction 1 replaces the tiles with the Wi-Fi list, and direction 0 brings the tiles
        // back. While the list shows, side swipes send nothing.
        play(sw, "swipe down: Wi-Fi list", SWIPE, "direction", 1);
        play(sw, "swipe up: tiles", SWIPE, "direction", 0);
        // A broadcast is no host call, so what it makes the control send is read with received.
        sw.app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        print(sw, "Wi-Fi broadcast", sw.received());
        // Once the control is paused, Wi-Fi broadcasts no longer bring frames.
        play(sw, "pause", PAUSE);

        System.out.println("== SmartWatch 2");
        // The same service serves the second host, and its package makes the service create a
        // ControlManager. The new host counts the broadcasts already sent as seen, so it reports
        // only what follows.
        SmartConnectHost sw2 = new SmartConnectHost(sw.service, ToggleExtensionService.SMARTWATCH_2_HOST);
        play(sw2, "start", START);
        play(sw2, "resume", RESUME);
        // Each requested gallery item comes back as a list item carrying four tile images.
        play(sw2, "request item 0", REQUEST_LIST_ITEM, "layout_reference", R.id.gallery, "list_item_position", 0);
        play(sw2, "request item 1", REQUEST_LIST_ITEM, "layout_reference", R.id.gallery, "list_item_position", 1);
        SmartConnectHost.setGsmSignal(sw2.app, -97);
        print(sw2, "signal strength change", sw2.received());
        // On SmartWatch 2 a press only picks the slot of its quadrant, here slot 3 on item 0. The
        // toggle runs on the list click that follows.
        play(sw2, "press silent tile", TOUCH, "action", 0, "x", 40, "y", 130);
        play(sw2, "click", LIST_ITEM_CLICK, "layout_reference", R.id.gallery, "list_item_position", 0);
        // With item 1 selected, the same quadrants pick slots 5 to 8.
        play(sw2, "select item 1", LIST_ITEM_SELECTED, "layout_reference", R.id.gallery, "list_item_position", 1);
        play(sw2, "press power saving tile", TOUCH, "action", 0, "x", 130, "y", 40);
        play(sw2, "click", LIST_ITEM_CLICK, "layout_reference", R.id.gallery, "list_item_position", 1);
        play(sw2, "press Bluetooth tile", TOUCH, "action", 0, "x", 130, "y", 130);
        play(sw2, "click", LIST_ITEM_CLICK, "layout_reference", R.id.gallery, "list_item_position", 1);
        play(sw2, "select item 0", LIST_ITEM_SELECTED, "layout_reference", R.id.gallery, "list_item_position", 0);
        play(sw2, "press Wi-Fi tile", TOUCH, "action", 0, "x", 40, "y", 40);
        play(sw2, "click", LIST_ITEM_CLICK, "layout_reference", R.id.gallery, "list_item_position", 0);
        // Action 1, a long press, swaps the item for the Wi-Fi list, and the plain press that
        // follows brings the tiles back.
        play(sw2, "long press: Wi-Fi list", TOUCH, "action", 1, "x", 40, "y", 40);
        play(sw2, "press: tiles", TOUCH, "action", 0, "x", 40, "y", 40);
        play(sw2, "select item 1", LIST_ITEM_SELECTED, "layout_reference", R.id.gallery, "list_item_position", 1);
        play(sw2, "long press: Wi-Fi list", TOUCH, "action", 1, "x", 40, "y", 40);
        play(sw2, "press: tiles, paused and resumed on item 1", TOUCH, "action", 0, "x", 40, "y", 40);
        sw2.app.sendBroadcast(new Intent("android.net.wifi.RSSI_CHANGED"));
        print(sw2, "RSSI broadcast", sw2.received());
        SmartConnectHost.setGsmSignal(sw2.app, -105);
        print(sw2, "signal strength change", sw2.received());
        play(sw2, "pause", PAUSE);
        play(sw2, "stop", STOP);
    }

    /**
     * The extras are name, value pairs of ints, as SmartConnectHost.send takes them.
     */
    private void play(SmartConnectHost host, String what, String action, Object... extras) throws IOException {
        print(host, what, host.send(action, extras));
    }

    /**
     * Writes one line per message: the action, then each extra. Byte arrays are saved and shown by
     * file name. Each element of a Parcelable array is read as a Bundle holding a layout reference
     * and its image; an element of any other type makes the cast throw.
     */
    private void print(SmartConnectHost host, String what, List<Intent> sent) throws IOException {
        System.out.println("-> " + what);
        for (Intent intent : sent) {
            StringBuilder line = new StringBuilder("  <- " + intent.getAction());
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof byte[]) {
                    line.append(" ").append(key).append("=").append(save(host, (byte[]) value));
                } else if (value instanceof Parcelable[]) {
                    for (Parcelable data : (Parcelable[]) value) {
                        line.append(" [").append(((Bundle) data).getInt("layout_reference"))
                                .append(": ").append(save(host, ((Bundle) data).getByteArray("data"))).append("]");
                    }
                } else if (!key.equals("extension_package")) {
                    line.append(" ").append(key).append("=").append(value);
                }
            }
            System.out.println(line);
        }
    }

    private String save(SmartConnectHost host, byte[] png) throws IOException {
        // For example, the seventh image overall, sent to SmartWatch 2, is named 007-sw2.png. A
        // file of the same name from an earlier run is overwritten.
        String name = String.format("%03d-%s.png", ++images, host.host.equals(SmartConnectHost.SMARTWATCH_HOST) ? "sw" : "sw2");
        // try-with-resources closes the stream even if the write throws.
        try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
            file.write(png);
        }
        return name;
    }
}
