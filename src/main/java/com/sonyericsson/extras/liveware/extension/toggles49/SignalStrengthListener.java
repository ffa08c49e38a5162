/*
 * Converts telephony signal callbacks into the controller's shared signalStrength field, then runs
 * every Runnable in controller.listeners so they can read the new value.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import app.util.log.Logger;

class SignalStrengthListener extends PhoneStateListener {
    final ToggleController controller; 

    SignalStrengthListener(ToggleController controller) {
        this.controller = controller;
    }
    
    @Override
    public void onSignalStrengthsChanged(SignalStrength sS) {
        Logger.log("PhoneStateListener.onSignalStrengthChanged");
        if (sS.isGsm()) {
            controller.signalStrength = sS.getGsmSignalStrength();            
        }
        else {
            int dBm= -1;
            // EVDO dBm is preferred over CDMA; a non-negative reading counts as absent, and if
            // both are absent signalStrength keeps its old value.
            if(sS.getEvdoDbm() < 0){
                dBm = sS.getEvdoDbm();
            }else if(sS.getCdmaDbm() < 0){
                dBm = sS.getCdmaDbm();
            }
            // Maps dBm onto the GSM scale, e.g. -85 dBm gives round(28/2) = 14.
            if (dBm < 0) controller.signalStrength = Math.round((dBm+113f)/2);            
        }
        for (Runnable listener : controller.listeners) {
            listener.run();
        }
    }
}
