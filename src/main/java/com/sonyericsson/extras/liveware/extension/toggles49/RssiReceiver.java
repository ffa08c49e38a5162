/*
 * Broadcast receiver tied to a GalleryController. While the controller is active, it handles WiFi
 * supplicant-connection, WiFi-state and RSSI-change broadcasts by refreshing the controller's
 * tiles when a WiFi tile is configured. Other actions, and any broadcast while the controller is
 * inactive, are ignored.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that refreshes the control's tiles on WiFi changes.
 */
class RssiReceiver extends BroadcastReceiver {
    
    final GalleryController control;
    
    RssiReceiver(final GalleryController control) {
        this.control = control;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        
        final String action = intent.getAction();

        if (control.active) {
                if ((action.equals(control.toggleModel.WIFI_SUPPLICANT_CONNECTION_CHANGE_ACTION)) ||
                        (action.equals(control.toggleModel.WIFI_STATE_CHANGED_ACTION)) ||
                        (action.equals(control.toggleModel.RSSI_CHANGED_ACTION))) {
                        // Index 0 is skipped, and refreshTiles runs once for each later slot
                        // holding type 0. Two such slots cause two refreshes.
                        for (int i=1; i<control.tileTypes.length; i++) {
                            // tile type 0 is the WiFi tile
                            if (control.tileTypes[i] == 0) {
                                control.refreshTiles();
                            }
                        }
                    }
        }
    }
}
