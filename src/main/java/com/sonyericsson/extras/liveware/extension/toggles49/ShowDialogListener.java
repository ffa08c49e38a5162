/*
 * Preference click handler that opens dialog id 1 on its PrefActivity and returns true, so the
 * click counts as handled.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import android.preference.Preference;

class ShowDialogListener implements Preference.OnPreferenceClickListener {
        final PrefActivity activity;

        ShowDialogListener(PrefActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            activity.showDialog(1);
            return(true);
        }
    }
