/*
 * Drives a two-page gallery on the accessory screen, where each page holds four toggle tiles,
 * along with a row of status icons for signal, battery, GPS and NFC. onResume shows the layout,
 * registers a broadcast receiver and a refresh task with the shared ToggleController, and onPause
 * saves the current page and unregisters the receiver. A touch press maps the touched quadrant and
 * the selected page to a slot number in pendingAction. The following list click runs processTile
 * on that slot, and a release clears the slot and replaces the page with a drawn list of wifi
 * networks. Tile images come from cached PNG bytes chosen by the current toggle state, while the
 * wifi tile, the wifi list and the status icons are drawn fresh on each request.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.control.base.ControlManager;
import app.control.base.DebugLog;
import app.control.base.ManagedControl;

import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class GalleryController extends ManagedControl {

    /**
     * RGB_565 has no alpha channel, so every bitmap drawn here is opaque.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    /**
     * Non-null only between onResume and onPause; onPause nulls it after unregistering, so a
     * repeated onPause does not unregister the same receiver twice.
     */
    private BroadcastReceiver wifiReceiver;
    /**
     * Every device query and toggle in this class goes through this model, and onResume adds
     * refreshTask to its listeners list.
     */
    ToggleController toggleModel;
    
    private Paint activePaint;
    private Paint inactivePaint;
    private Paint innerCirclePaint;
    private Paint redStrokePaint;
    private Paint whitePaint;
    private Paint largeTextPaint;
    private Paint listTextPaint;
    private Paint titlePaint;
    private Paint numberPaint;
    /**
     * PNG encodings of the on/off tile images, filled once by loadTileImages so that getTileBytes
     * only has to pick one array by state.
     */
    private byte[] mobileDataOnBytes;
    private byte[] mobileDataOffBytes;
    private byte[] vibrateOnBytes;
    private byte[] vibrateOffBytes;
    private byte[] syncOnBytes;
    private byte[] syncOffBytes;
    private byte[] silentOnBytes;
    private byte[] silentOffBytes;
    private byte[] hotspotOnBytes;
    private byte[] hotspotOffBytes;
    private byte[] powerSaveOnBytes;
    private byte[] powerSaveOffBytes;
    private byte[] bluetoothOnBytes;
    private byte[] bluetoothOffBytes;
    
    /**
     * Tells which action is pending. 0 = no pending action.
     */
    protected int pendingAction;
    
    /**
     * Whether the tile grid (rather than the wifi list) is shown.
     */
    boolean active;
	
    /**
     * Page index written into the intent extra by onPause and read back by onResume, so a
     * pause/resume cycle reopens the same page.
     */
    protected int currentPosition = 0;
    /**
     * Size of the drawn wifi list bitmap; halfHeight below is derived from the height.
     */
    private int wifiListWidth = 190; 
    private int wifiListHeight = 176; 
    /**
     * Page last reported by onListItemSelected. onTouch uses it to choose slots 1 to 4 (page 0) or
     * 5 to 8 (page 1), and the release handler uses it to choose which item to redraw.
     */
    private int selectedPosition = 0;
    /**
     * Two pages: item 0 shows tile slots 1 to 4, item 1 shows slots 5 to 8.
     */
    private int itemCount = 2;
    /**
     * 176 / 2 = 88. onTouch uses this one split point for both the x and y axes when it picks a
     * quadrant.
     */
    private int halfHeight = wifiListHeight / 2;
    
    Boolean pendingFlag = false;
    /**
     * Power-save state is tracked only here, not read from the device. onResume clears it, and
     * turning on any feature that power save switched off also clears it.
     */
    private boolean powerSaveToggled;

    /**
     * Drawable ids. The on/off tile pairs are encoded once in loadTileImages; the dots, wifi list
     * icons and NFC icons are decoded each time they are drawn or sent.
     */
    private int greenDotRes = R.drawable.green88;
    private int grayDotRes = R.drawable.gray88;
    private int mobileDataOnRes = R.drawable.mobiledataon88;
    private int mobileDataOffRes = R.drawable.mobiledataoff88;
    private int vibrateOnRes = R.drawable.vibroon88;
    private int vibrateOffRes = R.drawable.vibrooff88;
    private int syncOnRes = R.drawable.syncon88;
    private int syncOffRes = R.drawable.syncoff88;
    private int silentOnRes = R.drawable.silenton88v2;
    private int silentOffRes = R.drawable.silentoff88v2;
    private int wifiOnRes = R.drawable.wifi24x24white;
    private int wifiSecureRes = R.drawable.wifi24x24whitesec;
    private int hotspotOnRes = R.drawable.hotspoton88;
    private int hotspotOffRes = R.drawable.hotspotoff88;
    private int powerSaveOnRes = R.drawable.powersaveon88;
    private int powerSaveOffRes = R.drawable.powersaveoff88;
    private int bluetoothOnRes = R.drawable.bluetoothon88;
    private int bluetoothOffRes = R.drawable.bluetoothoff88;
    private int nfcOnRes = R.drawable.nfcon48;
    private int nfcOffRes = R.drawable.nfcoff48;
	private Paint bitmapPaint = new Paint();
	
	/**
	 * Indexed by slot 1 to 8, with index 0 unused. Each value is a feature type 0 to 7, matching
	 * the case labels in processTile and getTileBytes.
	 */
	int[] tileTypes = new int[9]; 
	/**
	 * Maps slot 1 to 8 to the view id of that tile inside item_gallery0 or item_gallery1.
	 */
	private int[] tileIconIds = new int[9]; 

    /**
     * Added to toggleModel.listeners on every onResume.
     */
    private final Runnable refreshTask = new ImageUpdateTask(this);
	public GalleryController(Context context, String hostAppPackageName, ControlManager controlManager, Intent intent)
    {
        super(context, hostAppPackageName, controlManager, intent);
        DebugLog.log("GalleryCtrl(...)");
        // The model, paints, slot mapping and cached tile PNGs are all built here, once, before
        // any draw can run.
        toggleModel = new ToggleController(mContext);
        initPaints();
        initTileMapping();
        loadTileImages();
    }

    @Override
    public void onResume() {
    	DebugLog.log("GalleryCtrl.onResume()");
        // Starting active makes the first item sent after resume a tile page rather than the wifi
        // list.
        active = true;
        // Because the flag is local, resuming always shows the power-save tile as off.
        powerSaveToggled = false;
    	showLayout(R.layout.gallery, null);
        sendListCount(R.id.gallery, itemCount);
    	// The stored position is the one onPause wrote; it defaults to page 0 when the extra is
    	// absent.
    	int initialPosition = getIntent().getIntExtra("EXTRA_INITIAL_POSITION", 0);
    	DebugLog.log(" " + initialPosition);
        currentPosition = initialPosition;
        sendListPosition(R.id.gallery, initialPosition);
        // Listens for supplicant connection, wifi state and RSSI changes, using action names taken
        // from the model.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(toggleModel.WIFI_SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentfilter.addAction(toggleModel.WIFI_STATE_CHANGED_ACTION);
        intentfilter.addAction(toggleModel.RSSI_CHANGED_ACTION);
        wifiReceiver = new RssiReceiver(this);
        mContext.registerReceiver(wifiReceiver, intentfilter);
        toggleModel.startSignalListening();
        toggleModel.listeners.add(refreshTask);
        // The status icons are sent once here; onTouch reaches this method again only through its
        // onPause/onResume cycle.
        refreshInfoIcons();
    }
	
    private void refreshInfoIcons() {
    	sendImage(R.id.infoicon1, createSignalBarsIcon());
    	sendImage(R.id.infoicon2, createBatteryIcon());
    	sendImage(R.id.infoicon3, createGpsIcon());
    	sendImage(R.id.infoicon4, toggleModel.isNfcEnabled() ? nfcOnRes : nfcOffRes);
	}

	/**
	 * Draws four 5-px-wide bars that grow taller to the right, in a 32x32 bitmap. A bar is drawn
	 * with activePaint when its index is below getSignalBars(). For example, 2 bars lights bars 0
	 * and 1 and leaves bars 2 and 3 gray.
	 */
	final Bitmap createSignalBarsIcon() {
		Bitmap canvasBitmap = Bitmap.createBitmap(32, 32, bitmapConfig);
        canvasBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(canvasBitmap);
        int signalBars = toggleModel.getSignalBars();
        int pos = 1;
        int y = 1;
        // Bar b starts at x = 1 + 7b and has base height y = 1 + 7b, so the bars sit at x = 1, 8,
        // 15, 22 with base heights 1, 8, 15, 22.
        for (int bar = 0; bar < 4; bar++, y += 7, pos += 7) {
            Paint strokePaint = bar < signalBars ? activePaint : this.inactivePaint;
            for(int j = 0; j < 5; j++){
            	// Column j of a bar reaches up to 32 - y - j, so each bar's top slopes up by one
            	// pixel per column.
            	canvas.drawLine(pos + j, 32 - y - j, pos + j, 32, strokePaint);
            }
        } 
        return canvasBitmap;
	}

	/**
	 * Draws a 36x44 battery whose fill is proportional to the charge. It overlays a lightning bolt
	 * when plugged in and prints the charge number unless the charge is 100.
	 */
	private Bitmap createBatteryIcon() {
		Bitmap canvasBitmap = Bitmap.createBitmap(36, 44, bitmapConfig);
        canvasBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(canvasBitmap);
        int charge = toggleModel.getBatteryLevel();
        int plugType = toggleModel.getPlugType();
        // The body is rows 0 to 26, drawn bottom-up from y = 40 between x = 6 and 24. Rows 27 to
        // 29 form the narrower cap below.
        for(int j = 0; j < 27; j++){
        	Paint paint = activePaint;
        	// Row j is lit when j < charge * 30 / 100. At 50% that gives 15, so rows 0 to 14 are
        	// cyan and the rest gray. At 100% it gives 30, so the cap is lit too. Any charge of 15
        	// or less paints every row red.
        	if (charge <= 15) {paint = redStrokePaint;}
        	else if (j >= charge * 30 / 100) {paint = inactivePaint;}
        	canvas.drawLine(6, 40 - j, 24, 40 - j, paint);
        }
        // Cap rows use the same threshold, so they light only when charge * 30 / 100 exceeds 27,
        // which happens from 91% up.
        for(int j = 27; j < 30; j++){
        	Paint paint = activePaint;
        	if (charge <= 15) {paint = redStrokePaint;}
        	else if (j >= charge * 30 / 100) {paint = inactivePaint;}
        	canvas.drawLine(9, 40 - j, 21, 40 - j, paint);
        }
        // Any plug type above zero draws the same white bolt, filled with EVEN_ODD.
        if (plugType > 0) {
	        Path path = new Path();
	        path.setFillType(Path.FillType.EVEN_ODD);
	        path.moveTo(14, 15);
	        path.lineTo(10, 24);
	        path.lineTo(15, 24);
	        path.lineTo(11, 33);
	        path.lineTo(13, 33);
	        path.lineTo(20, 23);
	        path.lineTo(16, 23);
	        path.lineTo(20, 15);
	        path.close();
	        canvas.drawPath(path, whitePaint);
        }
    	// numberPaint is a shared field, so the near-white color set for low charge must be reset
    	// to black after drawing. Otherwise later battery icons would keep the light text.
    	if (charge <= 15) {
    		numberPaint.setARGB(255, 245, 245, 245);
    	}
        // numberPaint is center-aligned, so x = 15 centers the number on the body. A full battery
        // shows an empty string instead of "100".
        canvas.drawText(charge == 100 ? "" : String.valueOf(charge), 15, 39, numberPaint);
    	numberPaint.setColor(Color.BLACK);
        return canvasBitmap;
	}

    /**
     * Draws a crosshair in a 30x30 bitmap, cyan when GPS is on and gray when off. The ring comes
     * from a filled radius-9 circle with a black radius-7 circle drawn over it, then a radius-4
     * dot; the order of these three draws matters.
     */
    private Bitmap createGpsIcon() {
        Bitmap canvasBitmap = Bitmap.createBitmap(30, 30, bitmapConfig);
        canvasBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(canvasBitmap);
        Paint paint = toggleModel.isGpsEnabled() ? activePaint : inactivePaint;
        //outer ring
        canvas.drawCircle(12, 18, 9, paint);
    	//inner ring
        canvas.drawCircle(12, 18, 7, innerCirclePaint);
        //center dot
        canvas.drawCircle(12, 18, 4, paint);
        //stem top
        canvas.drawRect(11, 10, 13, 6, paint);
        //stem right
        canvas.drawRect(20, 17, 24, 19, paint);
        //stem bottom
        canvas.drawRect(11, 26, 13, 30, paint);
        //stem left
        canvas.drawRect(4, 17, 0, 19, paint);
        return canvasBitmap;
    }

    /**
     * action is a slot number 1 to 8 from pendingAction, and the feature it toggles is looked up
     * in tileTypes. Each case toggles its feature, treats a true return as "now on", and sends the
     * matching tile icon. When the change also affects other tiles, the case redraws whole pages
     * instead.
     */
    private void processTile(int action) {
    	switch(tileTypes[action]){
    	// WiFi
    	case 0:
            DebugLog.log("processTile() WiFi");
            // Turning wifi on while power save is flagged clears the flag and redraws both pages,
            // so the power-save tile also reverts to off.
            if(toggleModel.toggleWifi()){
            	if(powerSaveToggled){
            		powerSaveToggled = false;
                	refreshTiles();
                	return;
                }
            	powerSaveToggled = false;
            }
            // The wifi tile is drawn live for either result because it shows the signal level and
            // network count, not just on/off.
            sendImage(tileIconIds[action], createWifiTileIcon());
            break;
    	// mobile data
    	case 1:
    		DebugLog.log("processTile() MobileData");
            if(toggleModel.toggleMobileData()){
            	if(powerSaveToggled){
            		powerSaveToggled = false;
                	refreshTiles();
                	return;
                }
            	powerSaveToggled = false;
            	sendImage(tileIconIds[action], mobileDataOnRes);
            }
            else {
            	sendImage(tileIconIds[action], mobileDataOffRes);
            }
            break;
    	// silent mode
    	case 2:
            DebugLog.log("processTile() silent");
            // Records vibrate state before the toggle. If entering silent mode also ends vibrate,
            // a full redraw is needed to update the vibrate tile, which may sit in another slot.
            boolean needReset = false;
            if(toggleModel.isVibrateMode()){
            	needReset = true;
            }
        	// Here only turning silent off counts as leaving power save, because power save itself
        	// turns silent on.
        	if(toggleModel.toggleSilentMode()){
            	if(needReset){
            		refreshTiles();
            	}
            	else {
            		sendImage(tileIconIds[action], silentOnRes);
            	}
            }
            else {
            	if(powerSaveToggled){
            		powerSaveToggled = false;
                	refreshTiles();
                	return;
                }
            	powerSaveToggled = false;
            	sendImage(tileIconIds[action], silentOffRes);
            }
            break;
    	// vibrate mode
    	case 3:
    		DebugLog.log("processTile() vibrate");
            needReset = false;
            // Mirror of the silent case: turning vibrate on while silent was on also changes the
            // silent tile, so both pages are redrawn.
            if(toggleModel.isSilentMode()){
            	needReset = true;
            }
        	if(toggleModel.toggleVibrateMode()){
            	if(powerSaveToggled){
            		powerSaveToggled = false;
                	refreshTiles();
                	return;
                }
            	powerSaveToggled = false;
            	if(needReset){
            		refreshTiles();
            	}
            	else {
            		sendImage(tileIconIds[action], vibrateOnRes);
            	}
            }
            else {
            	sendImage(tileIconIds[action], vibrateOffRes);
            }
    		break;
    	// sync
    	case 4:
    		DebugLog.log("processTile() Sync");
            if(toggleModel.toggleMasterSync()){
            	sendImage(tileIconIds[action], syncOnRes);
            }
            else {
            	sendImage(tileIconIds[action], syncOffRes);
            }
    		break;
    	// hotspot
    	case 5:
    		DebugLog.log("processTile() Hotspot");
            // Turning the hotspot on also leaves power save; turning it off does not touch the
            // flag.
            if(toggleModel.toggleWifiTethering()){
            	if(powerSaveToggled){
            		powerSaveToggled = false;
                	refreshTiles();
                	return;
                }
            	powerSaveToggled = false;
            	sendImage(tileIconIds[action], hotspotOnRes);
            }
            else {
            	sendImage(tileIconIds[action], hotspotOffRes);
            }
    		break;
    	// power saving mode
    	case 6:
    		DebugLog.log("processTile() Power saving");
            // The flag flips on each press. When entering power save, wifi, mobile data and
            // tethering are switched off, silent is switched on and brightness is set to 1.
            // Leaving power save restores none of these.
            powerSaveToggled = !powerSaveToggled;
            if (powerSaveToggled){
	            if (toggleModel.isWifiEnabled()) toggleModel.toggleWifi();
	            if (toggleModel.isMobileDataEnabled()) toggleModel.toggleMobileData();
	            if (!toggleModel.isSilentMode()) toggleModel.toggleSilentMode();
	            if (toggleModel.isWifiTetheringEnabled()) toggleModel.toggleWifiTethering();
	            // A full redraw follows because up to five tiles may have changed state.
	            toggleModel.setScreenBrightness(1);
            	refreshTiles();
            }
            else{
            	sendImage(tileIconIds[action], powerSaveOffRes);
            }
            break;
        // Bluetooth
    	case 7:
    		DebugLog.log("processTile() Bluetooth");
            if(toggleModel.toggleBluetooth()){
            	sendImage(tileIconIds[action], bluetoothOnRes);
            }
            else {
            	sendImage(tileIconIds[action], bluetoothOffRes);
            }
    		break;
    		
    	}
        // Reached by every case that breaks instead of returning, so both pages are re-sent after
        // the single-tile update too.
        refreshTiles();
    }
    
	/**
	 * Re-sends both gallery items. Whether they come out as tile pages or wifi lists depends on
	 * active at the time of the call.
	 */
	final void refreshTiles() {
    	sendListItem(createListItem(0));
    	sendListItem(createListItem(1));
	}

	/**
     * A press selects the pending tile action from the touched quadrant,
     * a release cancels it and switches back to the wifi list.
     */
    @Override
    public void onTouch(ControlTouchEvent event)
    {
        int actionType = event.getAction();
        int x = event.getX();
        int y = event.getY();
        DebugLog.log("GalleryCtrl.onTouch(" + DebugLog.touchActionName(actionType) + ") (" + x + ";" + y + ")");
        // Action 0 is a press. Pressing while the wifi list is shown only switches back to tiles
        // and returns, so that press never selects an action.
        if (actionType == 0) {
        	if(!active){
        		active = !active;
        		if(selectedPosition == 0){
                	refreshTiles();
        		}
        		else {
        			// For page 1 the whole control is paused and resumed: onPause stores
        			// currentPosition and onResume re-shows the layout at that page.
        			onPause();
        			onResume();
        		}
        		return;
        	}
        	else if(x < halfHeight){
	        	if(y < halfHeight){
	        		if(selectedPosition == 0){
	        			pendingAction = 1;
	        		}
	        		else {
	        			pendingAction = 5;
	        		}
	        	}
	        	else {
	        		if(selectedPosition == 0){
	        			pendingAction = 3;
	        		}
	        		else {
	        			pendingAction = 7;
	        		}
	        	}
        	}
        	else {
        		if(y < halfHeight){
        			if(selectedPosition == 0){
	        			pendingAction = 2;
        			}
        			else {
	        			pendingAction = 6;
        			}
        		}
        		else {
        			if(selectedPosition == 0){
	        			pendingAction = 4;
        			}
        			else {
	        			pendingAction = 8;
        			}
        		}
        	}
        }
        else if (actionType == 1){
        	if(active){
		        pendingAction = 0;
		        active = !active;
		        sendListItem(createListItem(selectedPosition));
        	}
        }
    }
	

    /**
     * Renders up to a screen of network names into a 190x176 PNG. Names carrying the connected
     * marker come first, then the rest. Each row gets an open or secure icon at x = 158 depending
     * on the free marker, and the markers are stripped from the printed text.
     */
    private byte[] createWifiListBytes() {
    	DebugLog.log("GalleryCtrl.drawWifiList()");
        Bitmap wifiImageBitmap = Bitmap.createBitmap(wifiListWidth, wifiListHeight, bitmapConfig);
        wifiImageBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(wifiImageBitmap);
        List<String> SSIDs = toggleModel.getWifiNetworkNames();
        // Each row is text size 15 + 7 = 22 px tall. The first row's icon sits at y = 2 and its
        // text baseline at 2 + 22 - 7 = 17.
        float wifiListOffset = listTextPaint.getTextSize() + 7;
        float textPosY = 2;
        // First pass: only connected names, and it has no height limit.
        for(String ssid : SSIDs){
        	if(ssid.contains(toggleModel.WIFI_NETWORK_PREFIX_CONNECTED) && ssid.contains(toggleModel.WIFI_NETWORK_PREFIX_FREE)){
	        	drawResourceBitmap(wifiListWidth - 32, (int)textPosY, wifiOnRes, canvas);
	        	textPosY += wifiListOffset;
	        	canvas.drawText(ssid.replace(toggleModel.WIFI_NETWORK_PREFIX_CONNECTED, "").replace(toggleModel.WIFI_NETWORK_PREFIX_FREE, ""), 4, textPosY - 7, listTextPaint);
        	} else if(ssid.contains(toggleModel.WIFI_NETWORK_PREFIX_CONNECTED)){
	        	drawResourceBitmap(wifiListWidth - 32, (int)textPosY, wifiSecureRes, canvas);
	        	textPosY += wifiListOffset;
	        	canvas.drawText(ssid.replace(toggleModel.WIFI_NETWORK_PREFIX_CONNECTED, ""), 4, textPosY - 7, listTextPaint);
        	}
        }
        // Second pass: connected names are skipped because the first pass already drew them.
        for(String ssid : SSIDs){
        	if(ssid.contains(toggleModel.WIFI_NETWORK_PREFIX_CONNECTED)) {
        		continue;
        	}
        	if(ssid.contains(toggleModel.WIFI_NETWORK_PREFIX_FREE)) {
	        	drawResourceBitmap(wifiListWidth - 32, (int)textPosY, wifiOnRes, canvas);
	        	textPosY += wifiListOffset;
	        	canvas.drawText(ssid.replace(toggleModel.WIFI_NETWORK_PREFIX_FREE, ""), 4, textPosY - 7, listTextPaint);
        	}
        	else {
	        	drawResourceBitmap(wifiListWidth - 32, (int)textPosY, wifiSecureRes, canvas);
	        	textPosY += wifiListOffset;
	        	canvas.drawText(ssid, 4, textPosY - 7, listTextPaint);
        	}
        	// Stops after the first row whose bottom passes 176, so at most one row is partly
        	// clipped.
        	if (textPosY > wifiListHeight) break;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        wifiImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
        return buffer.toByteArray();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        DebugLog.log("GalleryCtrl.onPause()");
        // Saves the page so the onResume that follows, including the one onTouch triggers, reopens
        // it.
        getIntent().putExtra("EXTRA_INITIAL_POSITION", currentPosition);
        if(toggleModel != null){
        	toggleModel.stopSignalListening();
        }
        if(wifiReceiver != null) {
	        DebugLog.log("unregisterBroadcastReceiver");
	        mContext.unregisterReceiver(wifiReceiver);
	        wifiReceiver = null;
        }
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
    	DebugLog.log("GalleryCtrl.onRequestListItem(...) - position " + listItemPosition);
    	// -1 in either argument is ignored, and only requests for the gallery list are answered.
    	if (listItemPosition != -1 && layoutReference != -1) {
	        if (layoutReference == R.id.gallery) {
                ControlListItem item = createListItem(listItemPosition);
                if (item != null) sendListItem(item);
	        }
    	}
    }

    /**
     * On listItemSelected update the current position and what to display
     * within the gallery.
     * 
     * @param listItem The selected listItem from the gallery
     */
    @Override
    public void onListItemSelected(ControlListItem listItem) {
        super.onListItemSelected(listItem);
        DebugLog.log("GalleryCtrl.onListItemSelected(...) listItemPosition = " + listItem.listItemPosition);
        // Both fields take the new page. Only selectedPosition affects how touches map to slots.
        currentPosition = listItem.listItemPosition;
        selectedPosition = listItem.listItemPosition;
    }

    /**
     * Runs the tile action chosen by the preceding touch, if any.
     * 
     * @param listItem The clicked list item.
     * @param clickType The type of click.
     * @param layoutReference The layout reference.
     */
    @Override
    public void onListItemClick(ControlListItem listItem, int clickType,
            int layoutReference) {
        DebugLog.log("GalleryCtrl item clicked. Position " + listItem.listItemPosition
                + ", itemLayoutReference " + layoutReference + ". Type was: "
                + DebugLog.clickTypeName(clickType));
	    // Runs the slot chosen by the preceding press once, then clears it so a later click
	    // without a new press does nothing.
	    if (pendingAction != 0) {
	    	processTile(pendingAction);
	    	pendingAction = 0;
	    }
    }

    /**
     * Builds one gallery item for the given page. When inactive, it holds one bundle with the wifi
     * list PNG. When active, it holds four bundles that pair each tile view id with its image
     * bytes, from slots 1 to 4 for page 0 and slots 5 to 8 otherwise.
     */
    protected ControlListItem createListItem(int listItemPosition)
    {
    	DebugLog.log("GalleryCtrl.createControlListItem(" + listItemPosition + ")");
        ControlListItem parent;
        // The wifi list ignores the page number except for the item id and position, so both pages
        // show the same list.
        if(!active){
	        parent = new ControlListItem();
	        parent.layoutReference = R.id.gallery;
	        parent.dataXmlLayout = R.layout.item_gallery_wifi_list;
	        parent.listItemId = listItemPosition;
	        parent.listItemPosition = listItemPosition;
	        Bundle wifiListImage = new Bundle();
	        wifiListImage.putInt("layout_reference", R.id.wifilist);
	        wifiListImage.putByteArray("data", createWifiListBytes());
	        parent.layoutData = (new Bundle[] {
	        		wifiListImage });
        }
        else {
        	parent = new ControlListItem();
	        parent.layoutReference = R.id.gallery;
	        // Every position other than 0 gets the page-1 layout and slots 5 to 8.
	        parent.dataXmlLayout = listItemPosition == 0 ? R.layout.item_gallery0 : R.layout.item_gallery1;
	        parent.listItemId = listItemPosition;
	        parent.listItemPosition = listItemPosition;
	        Bundle icon1 = new Bundle();
	        icon1.putInt("layout_reference", listItemPosition == 0 ? R.id.icon1 : R.id.icon5);
	        icon1.putByteArray("data", getTileBytes(listItemPosition == 0 ? 1 : 5));
	        Bundle icon2 = new Bundle();
	        icon2.putInt("layout_reference", listItemPosition == 0 ? R.id.icon2 : R.id.icon6);
	        icon2.putByteArray("data", getTileBytes(listItemPosition == 0 ? 2 : 6));
	        Bundle icon3 = new Bundle();
	        icon3.putInt("layout_reference", listItemPosition == 0 ? R.id.icon3 : R.id.icon7);
	        icon3.putByteArray("data", getTileBytes(listItemPosition == 0 ? 3 : 7));
	        Bundle icon4 = new Bundle();
	        icon4.putInt("layout_reference", listItemPosition == 0 ? R.id.icon4 : R.id.icon8);
	        icon4.putByteArray("data", getTileBytes(listItemPosition == 0 ? 4 : 8));
	        parent.layoutData = (new Bundle[] {
	        		icon1, icon2, icon3, icon4 });
        }
        return parent;
    }

	/**
	 * Looks up the feature type for slot i and returns the PNG bytes for its current state. Wifi
	 * is drawn on demand, and the rest are cached arrays. A type outside 0 to 7 returns null.
	 */
	private byte[] getTileBytes(int i) {
		byte[] result = null;
    	switch(tileTypes[i]){
    	// WiFi
    	case 0:
            result = createWifiTilePngBytes();
            break;
    	// mobile data
    	case 1:
            result = toggleModel.isMobileDataEnabled() ? mobileDataOnBytes : mobileDataOffBytes;
            break;
    	// silent mode
    	case 2:
            result = toggleModel.isSilentMode() ? silentOnBytes : silentOffBytes;
    		break;
    	// vibrate mode
    	case 3:
            result = toggleModel.isVibrateMode() ? vibrateOnBytes : vibrateOffBytes;
    		break;
    	// sync
    	case 4:
            result = toggleModel.isMasterSyncEnabled() ? syncOnBytes : syncOffBytes;
    		break;
    	// hotspot
    	case 5:
            result = toggleModel.isWifiTetheringEnabled() ? hotspotOnBytes : hotspotOffBytes;
    		break;
    	// power saving mode
    	case 6:
            // Power save reads the local flag, since no device state is queried for it.
            result = powerSaveToggled ? powerSaveOnBytes : powerSaveOffBytes;
            break;
        // Bluetooth
    	case 7:
            result = toggleModel.isBluetoothEnabled() ? bluetoothOnBytes : bluetoothOffBytes;
    		break;
    	}
		return result;
	}

    /**
     * Encodes the live wifi tile as PNG at quality 100; PNG is lossless, so the quality value has
     * no effect on the output.
     */
    private byte[] createWifiTilePngBytes() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        createWifiTileIcon().compress(Bitmap.CompressFormat.PNG, 100, buffer);
        return buffer.toByteArray();
    }

    /**
     * Draws four concentric wedges in an 88x88 bitmap, centered at (45, 65) and spanning 230 to
     * 310 degrees, so they open upward. A ring is cyan when the signal level reaches it and gray
     * otherwise. The network count and a green dot appear whenever wifi shows as on.
     */
    private Bitmap createWifiTileIcon() {
        Bitmap canvasBitmap = Bitmap.createBitmap(88, 88, bitmapConfig);
        canvasBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(canvasBitmap);
        int wifiLevel = toggleModel.getWifiSignalLevel();
		int networkCount = toggleModel.scanResultCount;
		//level 4
        if (wifiLevel == 4) {
        	// The outer wedge has radius 44 around (45, 65). It is painted first so the smaller
        	// wedges and black gaps can be layered over it.
        	canvas.drawArc(new RectF(1, 21, 89, 109), 230, 80, true, activePaint);
        }
        else {
        	canvas.drawArc(new RectF(1, 21, 89, 109), 230, 80, true, inactivePaint);
        }
        // Black wedges at radii 34 to 37 cut a gap between the outer ring and the radius-33 wedge
        // drawn next. The later gap loops do the same at 23 to 26 and 12 to 15.
        for(int j = 1; j <= 4; j++){
    		canvas.drawArc(new RectF(12 - j, 32 - j, 78 + j, 98 + j), 230, 80, true, innerCirclePaint);
        }
        //level 3
        if (wifiLevel >= 3) {
        	canvas.drawArc(new RectF(12, 32, 78, 98), 230, 80, true, activePaint);
        }
        else {
        	canvas.drawArc(new RectF(12, 32, 78, 98), 230, 80, true, inactivePaint);
        }
        for(int j = 1; j <= 4; j++){
    		canvas.drawArc(new RectF(23 - j, 43 - j, 67 + j, 87 + j), 230, 80, true, innerCirclePaint);
        }
        //level 2
        if (wifiLevel >= 2) {
        	canvas.drawArc(new RectF(23, 43, 67, 87), 230, 80, true, activePaint);
        }
        else {
        	canvas.drawArc(new RectF(23, 43, 67, 87), 230, 80, true, inactivePaint);
        }
        for(int j = 1; j <= 4; j++){
    		canvas.drawArc(new RectF(34 - j, 54 - j, 56 + j, 76 + j), 230, 80, true, innerCirclePaint);
        }
        //level 1
        if (wifiLevel >= 1) {
        	// Any level of 1 or more counts as on and shows scanResultCount at (10, 77).
        	canvas.drawArc(new RectF(34, 54, 56, 76), 230, 80, true, activePaint);
            canvas.drawText(String.valueOf(networkCount), 10, 77, largeTextPaint);
            drawResourceBitmap(0, 0, greenDotRes, canvas);
        }
        else {
        	canvas.drawArc(new RectF(34, 54, 56, 76), 230, 80, true, inactivePaint);
        }
        // Level 0 can still mean wifi is enabled but unconnected, so the green dot and count are
        // shown then too; otherwise the dot is gray.
        if (wifiLevel == 0) {
	        if(toggleModel.isWifiEnabled()){
        		drawResourceBitmap(0, 0, greenDotRes, canvas);
        		canvas.drawText(String.valueOf(networkCount), 10, 77, largeTextPaint);
	        }
	        else {
	            drawResourceBitmap(0, 0, grayDotRes, canvas);
	        }
        }
        
        return canvasBitmap;
    }
    /**
     * Decodes the resource with the base class options on every call, then draws it with its
     * top-left at (x, y).
     */
    private void drawResourceBitmap(int x, int y, int res, Canvas canvas)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), res, super.mBitmapOptions);
        canvas.drawBitmap(bitmap, x, y, bitmapPaint);
    }

	/**
	 * Slots are 1-based to match the pendingAction values from onTouch. Each slot's feature type
	 * comes from the stored preferences, so changes take effect only when a new controller is
	 * built.
	 */
	private void initTileMapping() {
		tileIconIds[1] = R.id.icon1;
		tileIconIds[2] = R.id.icon2;
		tileIconIds[3] = R.id.icon3;
		tileIconIds[4] = R.id.icon4;
		tileIconIds[5] = R.id.icon5;
		tileIconIds[6] = R.id.icon6;
		tileIconIds[7] = R.id.icon7;
		tileIconIds[8] = R.id.icon8;
		tileTypes[1] = PrefActivity.getSlot1Type(mContext);
		tileTypes[2] = PrefActivity.getSlot2Type(mContext);
		tileTypes[3] = PrefActivity.getSlot3Type(mContext);
		tileTypes[4] = PrefActivity.getSlot4Type(mContext);
		tileTypes[5] = PrefActivity.getSlot5Type(mContext);
		tileTypes[6] = PrefActivity.getSlot6Type(mContext);
		tileTypes[7] = PrefActivity.getSlot7Type(mContext);
		tileTypes[8] = PrefActivity.getSlot8Type(mContext);
	}

	/**
	 * Decodes each on/off tile drawable and encodes it to PNG. One buffer is reused throughout,
	 * and the reset before each compress keeps every array holding exactly one image.
	 */
	private void loadTileImages() {
	    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mobileDataOnRes, super.mBitmapOptions);
	    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    mobileDataOnBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), mobileDataOffRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    mobileDataOffBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), vibrateOnRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    vibrateOnBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), vibrateOffRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    vibrateOffBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), syncOnRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    syncOnBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), syncOffRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    syncOffBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), silentOnRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    silentOnBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), silentOffRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    silentOffBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), hotspotOnRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    hotspotOnBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), hotspotOffRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    hotspotOffBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), powerSaveOnRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    powerSaveOnBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), powerSaveOffRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    powerSaveOffBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), bluetoothOnRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    bluetoothOnBytes = buffer.toByteArray();
	    bitmap = BitmapFactory.decodeResource(mContext.getResources(), bluetoothOffRes, super.mBitmapOptions);
	    buffer.reset();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
	    bluetoothOffBytes = buffer.toByteArray();
	}
	
	/**
	 * activePaint (cyan) and inactivePaint (gray) encode on/off in every drawn icon.
	 * innerCirclePaint is black and is used to cut gaps in the rings. numberPaint is
	 * center-aligned for the battery label, and the other text paints are left-aligned.
	 */
	private void initPaints(){
        activePaint = new Paint();
        activePaint.setARGB(255, 0, 209, 251);
        activePaint.setAntiAlias(true);
        activePaint.setStyle(Paint.Style.FILL);
        inactivePaint = new Paint();
        inactivePaint.setARGB(255, 116, 116, 116);
        inactivePaint.setAntiAlias(true);
        inactivePaint.setStyle(Paint.Style.FILL);
        innerCirclePaint = new Paint();
        innerCirclePaint.setARGB(255, 0, 0, 0);
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setStyle(Paint.Style.FILL);
        redStrokePaint = new Paint();
        redStrokePaint.setARGB(255, 255, 0, 0);
        redStrokePaint.setAntiAlias(true);
        redStrokePaint.setStyle(Paint.Style.STROKE);
        whitePaint = new Paint();
        whitePaint.setARGB(255, 255, 255, 255);
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.FILL);
        largeTextPaint = new Paint();
        largeTextPaint.setColor(Color.WHITE);
        largeTextPaint.setAntiAlias(true);
        largeTextPaint.setStyle(Paint.Style.FILL);
        largeTextPaint.setTextSize(20);
        largeTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        largeTextPaint.setTextAlign(Paint.Align.LEFT);
        listTextPaint = new Paint();
        listTextPaint.setColor(Color.WHITE);
        listTextPaint.setAntiAlias(true);
        listTextPaint.setStyle(Paint.Style.FILL);
        listTextPaint.setTextSize(15);
        listTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        listTextPaint.setTextAlign(Paint.Align.LEFT);
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextSize(21);
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // createBatteryIcon changes this color temporarily, so black here is the baseline it
        // restores.
        numberPaint = new Paint();
        numberPaint.setColor(Color.BLACK);
        numberPaint.setAntiAlias(true);
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setTextSize(15);
        numberPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        numberPaint.setTextAlign(Paint.Align.CENTER);
	}
}
