/*
 * Stand-in for Sony's SmartExtension library, which no package registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.Map;

/**
 * The service the host app's intents reach. Each intent names its host in the
 * extra "host_package"; the service keeps one control per host and hands the
 * host's calls on to it, and answers a registration request with REGISTRATION.
 */
public abstract class ExtensionService extends Service {

    public static final String REGISTER = "host.REGISTER";
    public static final String START = "host.START";
    public static final String RESUME = "host.RESUME";
    public static final String PAUSE = "host.PAUSE";
    public static final String STOP = "host.STOP";
    public static final String TOUCH = "host.TOUCH";
    public static final String SWIPE = "host.SWIPE";
    public static final String REQUEST_LIST_ITEM = "host.REQUEST_LIST_ITEM";
    public static final String LIST_ITEM_SELECTED = "host.LIST_ITEM_SELECTED";
    public static final String LIST_ITEM_CLICK = "host.LIST_ITEM_CLICK";

    /** Sent to the host: the registration values, and the API versions in "api_versions". */
    public static final String REGISTRATION = "extension.REGISTRATION";

    private final Map<String, ControlExtension> mControls = new HashMap<String, ControlExtension>();

    protected abstract RegistrationInformation getRegistrationInformation();

    protected abstract ControlExtension createControlExtension(String hostAppPackageName);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        String host = intent.getStringExtra("host_package");
        if (REGISTER.equals(action)) {
            sendRegistration(host);
        } else if (START.equals(action)) {
            mControls.put(host, createControlExtension(host));
        } else if (STOP.equals(action)) {
            mControls.remove(host);
        } else if (mControls.containsKey(host)) {
            handOn(mControls.get(host), action, intent);
        }
        return START_NOT_STICKY;
    }

    private void handOn(ControlExtension control, String action, Intent intent) {
        int layoutReference = intent.getIntExtra("layout_reference", -1);
        ControlListItem listItem = new ControlListItem();
        listItem.layoutReference = layoutReference;
        listItem.listItemPosition = intent.getIntExtra("list_item_position", -1);
        if (RESUME.equals(action)) {
            control.onResume();
        } else if (PAUSE.equals(action)) {
            control.onPause();
        } else if (TOUCH.equals(action)) {
            control.onTouch(new ControlTouchEvent(intent.getIntExtra("action", 0),
                    intent.getIntExtra("x", 0), intent.getIntExtra("y", 0)));
        } else if (SWIPE.equals(action)) {
            control.onSwipe(intent.getIntExtra("direction", 0));
        } else if (REQUEST_LIST_ITEM.equals(action)) {
            control.onRequestListItem(layoutReference, listItem.listItemPosition);
        } else if (LIST_ITEM_SELECTED.equals(action)) {
            control.onListItemSelected(listItem);
        } else if (LIST_ITEM_CLICK.equals(action)) {
            control.onListItemClick(listItem, intent.getIntExtra("click_type", 0), layoutReference);
        }
    }

    private void sendRegistration(String host) {
        RegistrationInformation info = getRegistrationInformation();
        Intent answer = new Intent(REGISTRATION).setPackage(host);
        ContentValues values = info.getExtensionRegistrationConfiguration();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof Integer) {
                answer.putExtra(key, (Integer) value);
            } else {
                answer.putExtra(key, (String) value);
            }
        }
        answer.putExtra("api_versions", new int[] {info.a(), info.b(), info.c(), info.d(),
                info.getRequiredNotificationApiVersion(), info.f()});
        sendBroadcast(answer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
