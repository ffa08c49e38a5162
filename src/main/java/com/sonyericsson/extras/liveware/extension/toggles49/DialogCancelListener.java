/*
 * Click handler for a dialog button: whichever button it is attached to, a click cancels the
 * dialog and ignores the button id.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final PrefActivity activity;
        
    DialogCancelListener(PrefActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
