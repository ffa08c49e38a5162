/*
 * Broadcast receiver registered by ToggleControl.onResume. It redraws the whole control screen on
 * WiFi supplicant-connection or WiFi-state broadcasts and only logs any other action, reading the
 * action names from the control's current ToggleController.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.log.Logger;

/** Broadcast receiver for WiFi state change events. */
class WifiStateReceiver extends BroadcastReceiver {

        final ToggleControl control;
        WifiStateReceiver(ToggleControl control) {
            this.control = control;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log("BroadcastReceiver.onReceive() " + action);
            if ((action.equals(control.state.WIFI_SUPPLICANT_CONNECTION_CHANGE_ACTION)) ||
                (action.equals(control.state.WIFI_STATE_CHANGED_ACTION))) {
                // A full redraw re-reads the WiFi state for both the tile pages and the network
                // list.
                control.redraw();
            } 
        }
    };
