/*
 * Checks how ToggleController turns a signal strength into its signalStrength level and that every
 * registered listener runs on each change. Two listeners count their runs, startSignalListening is
 * called, and signals are then pushed through SmartConnectHost.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalStrengthListenerTest {

    private static SignalStrength cdma(int cdmaDbm, int evdoDbm) {
        // Only the CDMA and EVDO dBm vary; the other CDMA fields are fixed, and the GSM part is
        // left at its defaults.
        return new SignalStrength(new CellSignalStrengthCdma(cdmaDbm, -10, evdoDbm, -10, 8), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    @Test
    public void gsmIsTakenAsIsCdmaAndEvdoDbmAreScaledAndEachListenerRuns() {
        Application app = RuntimeEnvironment.getApplication();
        ToggleController controller = new ToggleController(app);
        AtomicInteger runs = new AtomicInteger();
        controller.listeners.add(runs::incrementAndGet);
        controller.listeners.add(runs::incrementAndGet);
        controller.startSignalListening();

        SmartConnectHost.setGsmSignal(app, -89);
        // A GSM signal of -89 dBm is read as level 12.
        assertEquals(12, controller.signalStrength);
        // Both listeners ran once for this change.
        assertEquals(2, runs.get());
        SmartConnectHost.setSignal(app, cdma(-90, -80));
        assertEquals(17, controller.signalStrength); // EVDO first: (-80 + 113) / 2
        // Integer.MAX_VALUE is Android's value for an unavailable reading, so the EVDO value is
        // missing here.
        SmartConnectHost.setSignal(app, cdma(-90, Integer.MAX_VALUE));
        assertEquals(12, controller.signalStrength); // then CDMA: (-90 + 113) / 2
        // Three signal changes times two listeners gives six runs.
        assertEquals(6, runs.get());
    }
}
