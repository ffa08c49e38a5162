/*
 * Opens the settings activity and checks three things: the defaults that the getters read (slot 1
 * is 0, slot 8 is 7), slot 3's list entry and a new value read back through its getter, and the
 * readme dialog, which a click on the preference opens and its positive button closes.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

    @Test
    public void slotChoiceIsReadBackAndReadMeOpensAndClosesDialog() {
        PrefActivity activity = Robolectric.setupActivity(PrefActivity.class);
        assertEquals(0, PrefActivity.getSlot1Type(activity));
        assertEquals(7, PrefActivity.getSlot8Type(activity));

        ListPreference slot3 = (ListPreference) activity.findPreference("slot3");
        assertEquals("Silent", slot3.getEntry());
        // The list preference stores the string "7", which getSlot3Type parses to 7.
        slot3.setValue("7");
        assertEquals(7, PrefActivity.getSlot3Type(activity));

        Preference readme = activity.findPreference("readme");
        readme.getOnPreferenceClickListener().onPreferenceClick(readme);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal is handled on the main looper, so the looper is idled before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
