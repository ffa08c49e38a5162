/*
 * Stand-in for Sony's SmartExtension library, which no package registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

import java.io.ByteArrayOutputStream;

/**
 * A control on the watch. The host calls its handlers; what it shows is sent
 * to the host app's package as intents with the actions below.
 */
public class ControlExtension {

    public static final String SHOW_BITMAP = "control.SHOW_BITMAP";
    public static final String SHOW_LAYOUT = "control.SHOW_LAYOUT";
    public static final String LIST_COUNT = "control.LIST_COUNT";
    public static final String LIST_POSITION = "control.LIST_POSITION";
    public static final String LIST_ITEM = "control.LIST_ITEM";
    public static final String SEND_IMAGE = "control.SEND_IMAGE";

    protected final Context mContext;
    protected final BitmapFactory.Options mBitmapOptions;
    private final String mHostAppPackageName;

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
        mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inScaled = false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSwipe(int direction) {
    }

    public void onTouch(ControlTouchEvent event) {
    }

    public void onRequestListItem(int layoutReference, int listItemPosition) {
    }

    public void onListItemSelected(ControlListItem listItem) {
    }

    public void onListItemClick(ControlListItem listItem, int clickType, int layoutReference) {
    }

    /** Shows a whole frame. */
    protected void showBitmap(Bitmap bitmap) {
        send(new Intent(SHOW_BITMAP).putExtra("data", toPng(bitmap)));
    }

    /** Shows a bitmap at x, y over the frame shown. */
    protected void showBitmap(Bitmap bitmap, int x, int y) {
        send(new Intent(SHOW_BITMAP).putExtra("data", toPng(bitmap)).putExtra("x", x).putExtra("y", y));
    }

    protected void showLayout(int layoutId, Bundle[] layoutData) {
        send(new Intent(SHOW_LAYOUT).putExtra("layout", layoutId).putExtra("layout_data", layoutData));
    }

    protected void sendListCount(int layoutReference, int listCount) {
        send(new Intent(LIST_COUNT).putExtra("layout_reference", layoutReference)
                .putExtra("list_count", listCount));
    }

    protected void sendListPosition(int layoutReference, int listPosition) {
        send(new Intent(LIST_POSITION).putExtra("layout_reference", layoutReference)
                .putExtra("list_position", listPosition));
    }

    protected void sendListItem(ControlListItem item) {
        send(new Intent(LIST_ITEM).putExtra("layout_reference", item.layoutReference)
                .putExtra("layout", item.dataXmlLayout)
                .putExtra("list_item_id", item.listItemId)
                .putExtra("list_item_position", item.listItemPosition)
                .putExtra("layout_data", item.layoutData));
    }

    /** Shows a resource of the extension in a view of the layout shown. */
    public void sendImage(int layoutReference, int resourceId) {
        send(new Intent(SEND_IMAGE).putExtra("layout_reference", layoutReference)
                .putExtra("uri", ExtensionUtils.getUriString(mContext, resourceId)));
    }

    /** Shows a bitmap in a view of the layout shown. */
    public void sendImage(int layoutReference, Bitmap bitmap) {
        send(new Intent(SEND_IMAGE).putExtra("layout_reference", layoutReference)
                .putExtra("data", toPng(bitmap)));
    }

    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
        return buffer.toByteArray();
    }

    private void send(Intent intent) {
        intent.setPackage(mHostAppPackageName);
        intent.putExtra("extension_package", mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
