/*
 * Settings screen on the phone, built from the preferences XML, plus static getters that read each
 * slot's tile type from the default shared preferences. Tapping the readme preference shows the
 * dialog that onCreateDialog builds for id 1. Its OK button carries DialogCancelListener.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/** Settings screen on the phone: the tile type of each slot. */
public class PrefActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        findPreference("readme").setOnPreferenceClickListener(new ShowDialogListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog id 1 is built here; any other id goes to PreferenceActivity.
        if (id != 1) {
            return super.onCreateDialog(id);
        }
        return new AlertDialog.Builder(this)
                .setTitle(R.string.readme_title)
                .setMessage(R.string.readme_text)
                .setPositiveButton(android.R.string.ok, new DialogCancelListener(this))
                .create();
    }

    /** Tile type of a slot, 1 - 8; slot N defaults to type N-1 */
    private static int getSlotType(Context context, int slot) {
        // The list preference stores its choice as a string, so the value is parsed. An unset slot
        // 3 reads back as "2", that is 2. A stored text that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("slot" + slot, String.valueOf(slot - 1)));
    }

    /**
     * One getter per slot, 1 to 8, each passing its own slot number.
     */
    public static int getSlot1Type(Context context) { return getSlotType(context, 1); }
    public static int getSlot2Type(Context context) { return getSlotType(context, 2); }
    public static int getSlot3Type(Context context) { return getSlotType(context, 3); }
    public static int getSlot4Type(Context context) { return getSlotType(context, 4); }
    public static int getSlot5Type(Context context) { return getSlotType(context, 5); }
    public static int getSlot6Type(Context context) { return getSlotType(context, 6); }
    public static int getSlot7Type(Context context) { return getSlotType(context, 7); }
    public static int getSlot8Type(Context context) { return getSlotType(context, 8); }
}
