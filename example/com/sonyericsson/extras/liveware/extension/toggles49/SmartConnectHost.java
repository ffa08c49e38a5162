package com.sonyericsson.extras.liveware.extension.toggles49;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Plays the SmartConnect host app under Robolectric: sends the host's intents to
 * ToggleExtensionService and reads back what the extension sends to the host.
 * Also sets the phone state a real phone has and Robolectric lacks.
 */
public class SmartConnectHost {

    /**
     * Host package of the first SmartWatch. Any package other than SmartWatch 2 gets
     * ToggleControl.
     */
    public static final String SMARTWATCH_HOST = "com.sonyericsson.extras.smartwatch";

    /**
     * All hosts share the one Robolectric application, so they see the same broadcast list.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ToggleExtensionService service;
    final String host;
    /**
     * Index into the application's broadcast list. Only broadcasts at or after it are returned.
     */
    private int seen;

    SmartConnectHost(ToggleExtensionService service, String host) {
        this.service = service;
        this.host = host;
        // Counting starts at the current size, so broadcasts from before this host existed are
        // never returned.
        seen = shadowOf(app).getBroadcastIntents().size();
    }

    /** A host and a service, as the host app finds it. */
    static SmartConnectHost start(String host) {
        // setupService creates the service and runs its onCreate.
        return new SmartConnectHost(Robolectric.setupService(ToggleExtensionService.class), host);
    }

    /** Sends the host's intent with int extras given as name, value pairs; returns what came back. */
    List<Intent> send(String action, Object... extras) {
        // host_package goes on every intent so the service hands it to this host's control.
        Intent intent = new Intent(action).putExtra("host_package", host);
        for (int k = 0; k < extras.length; k += 2) {
            // Keys must be Strings and values Integers, or the casts throw. An odd count of extras
            // throws ArrayIndexOutOfBoundsException.
            intent.putExtra((String) extras[k], (Integer) extras[k + 1]);
        }
        service.onStartCommand(intent, 0, 0);
        return received();
    }

    /** What the extension sent to this host since the last look. */
    List<Intent> received() {
        // Running queued main-looper work first means messages posted by the extension are already
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent intent : all.subList(seen, all.size())) {
            // Only broadcasts addressed to this host's package are kept. Others, and those without
            // a package, are dropped.
            if (host.equals(intent.getPackage())) sent.add(intent);
        }
        // seen moves past every broadcast, including other hosts', so a later call returns none of
        // them.
        seen = all.size();
        return sent;
    }

    /** Battery at 64% on USB, Wi-Fi on and connected to "home" of three networks, NFC and GPS on, good signal. */
    static void setPhoneState(Application app) {
        // The broadcast is sticky, so a receiver registered later still reads level 64 on USB.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("cafe", "00:00:00:00:00:02", "[ESS]", -70, 2437),
                ShadowScanResult.newInstance("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("office", "00:00:00:00:00:03", "[WEP]", -85, 5180)));
        // The BSSID matches "home", making it the connected network.
        connect(wifi, "00:00:00:00:00:01", -50);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Lookups for subscription -1 get this same manager, and so the state set on it.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(-1, telephony);
        shadowOf(telephony).setDataEnabled(true);
        setGsmSignal(app, -89);
    }

    /** Connects Wi-Fi to the network of this BSSID at this RSSI. */
    static void connect(WifiManager wifi, String bssid, int rssi) {
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setBSSID(bssid);
        shadowOf(connection).setRssi(rssi);
        shadowOf(wifi).setConnectionInfo(connection);
    }

    /** Changes the cellular signal to a GSM signal of this RSSI in dBm. */
    static void setGsmSignal(Application app, int rssi) {
        // Only GSM carries a value. Bit error rate is 0, and Integer.MAX_VALUE is Android's
        // "unavailable" for timing advance. The other technologies are left at their defaults.
        setSignal(app, new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(rssi, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
    }

    static void setSignal(Application app, SignalStrength signal) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(signal);
        // Idling runs the signal listeners before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
