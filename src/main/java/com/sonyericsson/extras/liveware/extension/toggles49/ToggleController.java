package com.sonyericsson.extras.liveware.extension.toggles49;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.util.log.Logger;

/**
 * Class that implements actions to different toggle states 
 */
public class ToggleController {
    private Context context;
    /**
     * Action of broadcast of Wi-Fi supplicant connection state change events
     */
    public final String WIFI_SUPPLICANT_CONNECTION_CHANGE_ACTION = "android.net.wifi.supplicant.CONNECTION_CHANGE";
    /**    
     * Action of broadcast of Wi-Fi network state change events
     */
    public final String WIFI_STATE_CHANGED_ACTION = "android.net.wifi.STATE_CHANGE";
    
    /**
     * Action of brocast of Rssi change events
     */
    public final String RSSI_CHANGED_ACTION = "android.net.wifi.RSSI_CHANGED";
    
    private long lastTetheringToggleTime;
    private boolean tetheringToggled = false; 
    
    public final String WIFI_NETWORK_PREFIX_CONNECTED = "YoptaWC_";
    public final String WIFI_NETWORK_PREFIX_FREE = "YoptaWF_";
    
    private final String[] securityTypes = {"WEP", "PSK", "EAP"};
    
    public int scanResultCount;
    
    public ToggleController(Context context) {
        this.context = context;
    }

    /**
     * Get state of gps
     * @return true if enabled, false otherwise
     */
    public boolean isGpsEnabled() {
        String provider = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Logger.log("isGPS() "+provider);
        // The setting lists the enabled providers; a null value counts as disabled.
        return provider != null && provider.contains("gps");
    }

    /**
     * Get state of nfc adapter
     * @return true if enabled, false otherwise
     */
    public boolean isNfcEnabled() {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        // Devices without NFC have no adapter and report disabled.
        if (mNfcAdapter == null) {
            Logger.log("isNFC() null");
            return false;
        }
        Logger.log("isNFC() "+mNfcAdapter.isEnabled());   
        
        return mNfcAdapter.isEnabled();
    }

    /**
     * Get state of Wi-Fi tethering.
     * Reports enabled for 5 seconds after it was switched on by this class.
     * @return true if enabled, false otherwise
     */
    public boolean isWifiTetheringEnabled(){
        
       
        // After this class switched tethering on, reports true for 5000 ms without asking
        // WifiManager. Otherwise, or once that window has passed, it queries isWifiApEnabled.
        if (!tetheringToggled || System.currentTimeMillis() - lastTetheringToggleTime >= 5000) {
             final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
             // check WifiAP status through reflection
             if (wifiManager==null) return false;
             
             // The method is found by name. If it is absent or the call throws, the result is
             // false.
             Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
             for (Method method : wmMethods) {
                 if (method.getName().equals("isWifiApEnabled")) {
                     try {
                         return (Boolean) method.invoke(wifiManager);                    
                         
                     } catch (Exception e) {
                         Logger.log("isWifiTetheringEnabled(): "+e.toString(), e); 
                     }
                 }
             }  
        } else {
            return true;
        }
        return false;
    }  
    
    /**
     * Toggle Wi-Fi tethering
     * @return new state of Wi-Fi tethering. true if enabled, false otherwise
     */
    public boolean toggleWifiTethering(){
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager ==null) return false;
        
        boolean wifiApIsOn = false;
        // check WifiAP status through reflection
        Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
        // If isWifiApEnabled is missing or throws, the access point is taken as off, so this
        // toggle will try to switch it on.
        for (Method method : wmMethods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    wifiApIsOn = (Boolean) method.invoke(wifiManager);                    
                    
                } catch (Exception e) {
                    Logger.log("changeWifiTethering(): "+e.toString(), e);
                }
                break;
            }
        }  
        // Wi-Fi is switched off only when turning the access point on. It is not switched back on
        // when the access point goes off.
        if (!wifiApIsOn) {
            if (isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
        }
        wmMethods = wifiManager.getClass().getDeclaredMethods();
        for (Method method : wmMethods) {
            if (method.getName().equals("setWifiApEnabled")) {
                try {
                    // A null configuration is passed. If this call throws, the old state is
                    // returned and the flag and timestamp stay unchanged.
                    method.invoke(wifiManager, null, !wifiApIsOn);
                } catch (Exception e) {
                    Logger.log("changeWifiTethering(): "+e.toString(), e);
                    return wifiApIsOn;
                }
                
                break;
            }
        }
        // The flag is set only when this call switched the access point on, which starts the
        // 5-second window in isWifiTetheringEnabled.
        tetheringToggled = !wifiApIsOn; 
        lastTetheringToggleTime = System.currentTimeMillis();
        return !wifiApIsOn;
    }
    
    /**
     * Change Wi-Fi state
     * @return new state of Wi-Fi. true if enabled, false otherwise 
     */
    public boolean toggleWifi() {        
        final WifiManager wifiManager =  (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            boolean state = this.isWifiEnabled(); 
            wifiManager.setWifiEnabled(!state);
            return !state;
        }
        return false;
    }

    /**
     * Get state of Wi-Fi
     * @return true if enabled, false otherwise
     */
    public boolean isWifiEnabled() {    
        WifiManager wifiManager =  (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return false;
        return wifiManager.isWifiEnabled();
        
    }    
    
    /**
     * Get Wi-Fi signal level
     * @return Wi-Fi signal level: 0 - 4
     */
    public int getWifiSignalLevel(){
        WifiManager wifiManager =  (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager==null || wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) return 0;
        List<ScanResult> list = wifiManager.getScanResults();
        if (list == null) return 0;
        
        // Side effect: scanResultCount is updated here even when no connection is found
        // afterwards.
        scanResultCount = list.size();        
        WifiInfo connected = wifiManager.getConnectionInfo();
        if (connected == null) return 0;
        
        String bssid = connected.getBSSID();
        if (bssid == null) return 0;
        
        for (ScanResult scanResult: list) {
            if (scanResult.BSSID.equals(bssid)) {
                // A scan entry with level 0 counts as no signal. Otherwise the live connection
                // RSSI, not the scan level, decides the bars.
                if (scanResult.level == 0) return 0;
                // 101 levels give 0-100, bucketed into bars: 100 gives 4, 75-99 give 3, 50-74 give
                // 2, 25-49 give 1. For example, 80 gives 3.
                int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 101);
                return level>=100 ? 4 : level>=75 ? 3 : level>=50 ? 2 : level>=25 ? 1 : 0; 
            }
        }
        return 0;      
    }

    /**
     * Get list of Wi-Fi network names from the scan results,
     * with prefixes marking the connected network and open networks
     * @return List of names
     */
    public List<String> getWifiNetworkNames() {
        List<String> namesList = new ArrayList<String>(); 
        WifiManager wifiManager =  (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager==null || wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) return namesList;
        List<ScanResult> list = wifiManager.getScanResults();        
        if (list == null) return namesList;
        
        scanResultCount = list.size();

        WifiInfo connected = wifiManager.getConnectionInfo();
        if (connected == null) return namesList;
        
        // A null BSSID only drops the connected prefix; every scan result is still listed.
        String connectedBssid = connected.getBSSID();
        for (ScanResult scanResult : list) {
            if (connectedBssid!=null && scanResult.BSSID.equals(connectedBssid)) {
                boolean opened = true;
                // A network counts as open when its capabilities mention none of WEP, PSK or EAP.
                for (String type: securityTypes) {
                    if (scanResult.capabilities.contains(type)) {
                        opened = false;
                        break;
                    }
                }
                // The connected prefix comes before the free one. An open connected "Cafe" becomes
                // "YoptaWC_YoptaWF_Cafe", and a secured connected "Home" becomes "YoptaWC_Home".
                if (opened) namesList.add(WIFI_NETWORK_PREFIX_CONNECTED+WIFI_NETWORK_PREFIX_FREE+scanResult.SSID);
                else namesList.add(WIFI_NETWORK_PREFIX_CONNECTED+scanResult.SSID);
            } else {
                boolean opened = true;
                for (String type: securityTypes) {
                    if (scanResult.capabilities.contains(type)) {
                        opened = false;
                        break;
                    }
                }
                if (opened) {  
                   namesList.add(WIFI_NETWORK_PREFIX_FREE+scanResult.SSID);
                } else {
                    namesList.add(scanResult.SSID);
                }
            }
        }
        
        return namesList;
    }
    
    /**
     * Get state of mobile data
     * @return true if enabled, false otherwise
     */
    public boolean isMobileDataEnabled() {
        Logger.log("isMobileDataEnabled()");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
          // Reflection on the runtime class. Any failure, including a missing method or a null
          // manager, is logged and yields false.
          Class<?> connectivityManagerClass =  Class.forName(cm.getClass().getName());
          Method getMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
          getMobileDataEnabledMethod.setAccessible(true);
          Logger.log("getMobileDataEnabled()");
          Boolean enabled = (Boolean) getMobileDataEnabledMethod.invoke(cm);
          Logger.log("getMobileDataEnabled() done");
          return enabled.booleanValue();
        } catch (Exception e) {
          // Some problem accessible private API
            Logger.log(e.getMessage(), e);
        }
        return false;
    }
    
    /**
     * Toggle state of mobile data
     * @return new state of mobile data. true if enabled, false otherwise
     */
    public boolean toggleMobileData() {
        Logger.log("changeMobileDataState()");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
          Class<?> connectivityManagerClass =  Class.forName(cm.getClass().getName());
          Method getMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
          getMobileDataEnabledMethod.setAccessible(true);
          Boolean enabled = (Boolean) getMobileDataEnabledMethod.invoke(cm);

          Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
          setMobileDataEnabledMethod.setAccessible(true);

          // Returns the state just requested, not a re-read one.
          if (enabled) {
              Logger.log("setMobileDataEnabled(false)");
              setMobileDataEnabledMethod.invoke(cm, false);
              Logger.log("setMobileDataEnabled(false) done");
              return false;
          } else {
              Logger.log("setMobileDataEnabled(true)");
              setMobileDataEnabledMethod.invoke(cm, true);
              Logger.log("setMobileDataEnabled(true done)");
              return true;
          }
          
        } catch (Exception e) {
             Logger.log(e.getMessage(), e);
        }
        // Reached only after a reflective failure. It reports the current state, so the result may
        // be unchanged.
        return isMobileDataEnabled();

    }
    
    /**
     * Toggle silent mode
     * @return new state of silent mode. true if on, false otherwise
     */
    public boolean toggleSilentMode() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;
        // Any non-silent mode, vibrate included, goes to silent. Leaving silent always restores
        // normal, not the previous mode.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            return true; 
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            return false;
        }
    }
    

    /**
     * Toggle vibrate mode
     * @return new state of vibrate mode. true if on, false otherwise
     */
    public boolean toggleVibrateMode() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;
        // Any non-vibrate mode, silent included, goes to vibrate. Leaving vibrate always restores
        // normal.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            return true; 
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            return false;
        }
        
    }    

    /**
     * Get state of silent mode
     * @return true if on, false otherwise
     */
    public boolean isSilentMode() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;
        
        return (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
    }


    /**
     * Get state of vibrate mode
     * @return true if on, false otherwise
     */
    public boolean isVibrateMode() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;
        
        return (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
    }
    
    /**
     * Change autosync state
     * @return new state of autosync. true if on, false otherwise
     */
    public boolean toggleMasterSync() {
        // Master sync is a static, device-wide setting, not tied to this context.
        boolean state = ContentResolver.getMasterSyncAutomatically();
        ContentResolver.setMasterSyncAutomatically(!state);
        
        return !state;
    }
    
    /**
     * Get state of autosync
     * @return true if on, false otherwise 
     */
    public boolean isMasterSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Signaling strengh
     */
    int signalStrength;
    /**
     * Cellular signal strength listener
     */
    private PhoneStateListener signalListener;
    
    /**
     * Cellular signal strength manager
     */
    private TelephonyManager telephonyManager;
    
    /**
     * Start listening for cellular signal strength updates
     */
    public void startSignalListening(){
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service no listener is registered, and signalStrength keeps its last
        // value.
        if (telephonyManager == null) return;
            signalListener = new SignalStrengthListener(this);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
    
    /**
     * Get signaling strength
     * @return signaling strength: 0 - 4
     */
    public int getSignalBars(){

        // Works on the GSM 0-31 scale, where 99 means unknown. Before any update the field is 0,
        // giving 0 bars. Otherwise 3-4 give 1, 5-7 give 2, and 8-11 give 3.
        if (signalStrength <= 2 || signalStrength == 99) return 0;
        else if (signalStrength >= 12) return 4; 
        else if (signalStrength >= 8)  return 3;
        else if (signalStrength >= 5)  return 2;
        else return 1;
            
    }
    /**
     * Get battery level
     * @return battery level, or -1 if absent
     */
    public int getBatteryLevel(){        
        // A null receiver returns the sticky battery broadcast without registering anything. The
        // level is the raw EXTRA_LEVEL, not scaled by EXTRA_SCALE.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }
    
    /**
     * Get battery plug type
     * @return plug type reported by the battery broadcast, or -1 if absent
     */
    public int getPlugType(){        
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);       
    }

    /**
     * Set screen brightness, switching off automatic brightness first
     * @param brightness brightness value
     */
    public void setScreenBrightness(int brightness) {
        // If the mode setting is missing it is treated as automatic, so the mode is written as
        // manual before the brightness.
        int brightnessMode = 0;
        try {
            brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            Logger.log(e.getMessage(), e);
            e.printStackTrace();
            brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        }
        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }      
        // The value is written as given, with no range check.
        Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
    
    /**
     * Stop listening to cellular signal strength updates
     */
    public void stopSignalListening(){

        if (telephonyManager != null && signalListener != null) {
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
            signalListener = null; 
        }
        // Runnables are cleared even if listening never started, so callers must add them again
        // after a restart.
        listeners.clear();
    }

    /**
     * Get Bluetooth state
     * @return ture if Bluetooth is enabled, false otherwise
     */
    public boolean isBluetoothEnabled(){
        final BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        return blueAdapter != null && blueAdapter.isEnabled();
    }
    
    /**
     * Toggle bluetooth state
     * @return new state of Bluetooth. true if on, false otherwise 
     */
    public boolean toggleBluetooth(){
        final BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        if (blueAdapter == null) return false;
        // toggle bluetooth
        boolean enabled = blueAdapter.isEnabled();
        if (enabled) blueAdapter.disable();
        else blueAdapter.enable();
        
        return !enabled;
    }


    /**
     * Run in order on every signal update from SignalStrengthListener. Adding or removing entries
     * from inside a Runnable during that loop throws ConcurrentModificationException.
     */
    public LinkedList<Runnable> listeners = new LinkedList<Runnable>();
}
