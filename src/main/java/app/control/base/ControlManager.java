/*
 * Runs the SmartWatch 2 gallery: the constructor creates one GalleryController, and resume, pause,
 * touch and the three list calls are handed to it unchanged. Calls that are not overridden here
 * keep ControlExtension's own handling and never reach the gallery.
 */
package app.control.base;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.toggles49.GalleryController;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

/** The control the host talks to: runs the gallery control and hands each host call on to it. */
public class ControlManager extends ControlExtension {

    /**
     * Created once per manager and never replaced, so each forwarded call reaches the same
     * controller.
     */
    private final ManagedControl mCurrentControl;

    public ControlManager(Context context, String hostAppPackageName) {
        super(context, hostAppPackageName);
        // The controller gets this manager and an intent naming its own class. ManagedControl
        // keeps that intent, and extras put on it survive pause and resume.
        mCurrentControl = new GalleryController(context, hostAppPackageName, this,
                new Intent(context, GalleryController.class));
    }

    @Override
    public void onResume() {
        mCurrentControl.onResume();
    }

    @Override
    public void onPause() {
        mCurrentControl.onPause();
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        mCurrentControl.onTouch(event);
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        mCurrentControl.onRequestListItem(layoutReference, listItemPosition);
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        mCurrentControl.onListItemSelected(listItem);
    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int layoutReference) {
        mCurrentControl.onListItemClick(listItem, clickType, layoutReference);
    }
}
