/*
 * Renders a 128x128 control screen of toggle tiles and reacts to swipes and taps on it. onResume
 * builds a ToggleController, reads six tile types from preferences, draws the screen and registers
 * a WifiStateReceiver; onPause stops signal listening and unregisters that receiver, so the two
 * calls come in pairs. In the active view, two pages cycle: page 0 shows tiles 1-4 in quadrants,
 * and page 1 shows signal bars, battery, GPS and NFC indicators plus tiles 5-6. The inactive view
 * lists WiFi networks instead. A tap toggles a setting through processTileAction, which then
 * repaints either the whole screen or one tile.
 */
package com.sonyericsson.extras.liveware.extension.toggles49;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.util.List;

import app.util.log.Logger;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

/** Control extension showing the toggle tiles. */
public class ToggleControl extends ControlExtension {

    // Width and height of bitmap
    private int bitmapWidth = 128, bitmapHeight = 128;

    // Current page and number of pages
    private int page = 0, pageCount = 2;

    // The half of bitmap size
    private int halfWidth = bitmapWidth / 2, halfHeight = bitmapHeight / 2;

    // Bitmap and canvas of the whole screen.
    private Bitmap bitmap;
    /**
     * Replaced together with bitmap on every redraw; drawIconOverBitmap and redrawTileAt read the
     * bitmap, not this canvas.
     */
    private Canvas canvas;

    // Bitmap type and color configuration.
    private final static Bitmap.Config bitmapConfig =
        Bitmap.Config.RGB_565;

    // Access to device state and toggles
    ToggleController state;

    // Paint objects for drawing
    private Paint activePaint, inactivePaint, blackStrokePaint, titlePaint,
        subtitlePaint, nfcPaint, alertPaint, blackCenterTextPaint;

    // Tile types of the six tiles. Filled by loadTileTypes()
    private int [] tileTypes = new int [6];

    // Tile icons
  private int wifiOnIcon = R.drawable.green64;
    /**
     * Drawable ids for each tile's on and off states; drawTile picks one from the live setting,
     * and processTileAction picks one from the result of a toggle.
     */
    private int wifiOffIcon = R.drawable.gray64;
    private int mobileDataOnIcon = R.drawable.mobiledataon64;
    private int mobileDataOffIcon = R.drawable.mobiledataoff64;
    private int vibroOnIcon = R.drawable.vibroon64;
    private int vibroOffIcon = R.drawable.vibrooff64;
    private int syncOnIcon = R.drawable.syncon64;
    private int syncOffIcon = R.drawable.syncoff64;
    private int silentOnIcon = R.drawable.silenton64;
    private int silentOffIcon = R.drawable.silentoff64;
    private int gpsOnIcon = R.drawable.gpson64;
    private int gpsOffIcon = R.drawable.gpsoff64;
    private int hotspotOnIcon = R.drawable.hotspoton64;
    private int hotspotOffIcon = R.drawable.hotspotoff64;
    private int powerSaveOnIcon = R.drawable.powersaveon64;
    private int powerSaveOffIcon = R.drawable.powersaveoff64;
    private int bluetoothOnIcon = R.drawable.bluetoothon64;
    private int bluetoothOffIcon = R.drawable.bluetoothoff64;

    // On/off states
    private boolean isRooted, isActive, powerSaving;

    // Bitmap paint
    private Paint bitmapPaint = new Paint();

    // Broadcast receiver and its intent filter
    private BroadcastReceiver wifiReceiver;
    /**
     * Built fresh on each onResume; onPause unregisters wifiReceiver and sets it to null.
     */
    private IntentFilter receiverFilter;

    /**
     * Creates the control.
     */
    public ToggleControl(final Context context, final String hostAppPackageName) {
        super(context, hostAppPackageName);
        Logger.log("Ctrl()");
    }

    @Override
    public void onResume() {
        Logger.log("Ctrl.onResume()");
        Logger.log("Ctrl.onResume() mIsRooted=" + isRooted);
        // A new controller is made on every resume, and isActive and powerSaving are reset, so
        // each resume starts in the tile view with power saving off.
        state = new ToggleController(mContext);
        isActive = true;
        powerSaving = false;
        // Paints must exist before redraw, and tile types must be loaded before it, because
        // drawTile indexes tileTypes.
        initPaints();
        state.startSignalListening();
        loadTileTypes();
        redraw();

        // Create and register broadcast receiver for WiFi state change events
        receiverFilter = new IntentFilter();
        // Only these two actions are registered, so RSSI changes alone bring no redraw through
        // this receiver.
        receiverFilter.addAction(state.WIFI_SUPPLICANT_CONNECTION_CHANGE_ACTION);
        receiverFilter.addAction(state.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver(this);
        mContext.registerReceiver(wifiReceiver, receiverFilter);
    }

    /** Loads the tile types from the preferences */
    private void loadTileTypes() {
        // Preference slot n goes to index n-1; drawTile and processTileAction take 1-based tile
        // numbers and subtract one.
        tileTypes[0] = PrefActivity.getSlot1Type(mContext);
        tileTypes[1] = PrefActivity.getSlot2Type(mContext);
        tileTypes[2] = PrefActivity.getSlot3Type(mContext);
        tileTypes[3] = PrefActivity.getSlot4Type(mContext);
        tileTypes[4] = PrefActivity.getSlot5Type(mContext);
        tileTypes[5] = PrefActivity.getSlot6Type(mContext);
    }

    /** Initiates paint objects */
    private void initPaints() {
        // activePaint stands for the whole set: all eight paints are created together on the first
        // call, and later resumes reuse them.
        if (activePaint == null) {
            activePaint = new Paint();
            // Cyan fill for "on" states; drawNfcIndicator copies this ARGB for enabled NFC and the
            // gray one below for disabled.
            activePaint.setARGB(255, 0, 209, 251);
            activePaint.setAntiAlias(true);
            activePaint.setStyle(Paint.Style.FILL);

            inactivePaint = new Paint();
            inactivePaint.setARGB(255, 116, 116, 116);
            inactivePaint.setAntiAlias(true);
            inactivePaint.setStyle(Paint.Style.FILL);

            blackStrokePaint = new Paint();
            blackStrokePaint.setARGB(255, 0, 0, 0);
            blackStrokePaint.setAntiAlias(true);
            blackStrokePaint.setStyle(Paint.Style.STROKE);

            alertPaint = new Paint();
            // Red stroke, used by drawBatteryLevel at 15% or below.
            alertPaint.setARGB(255, 255, 0, 0);
            alertPaint.setAntiAlias(true);
            alertPaint.setStyle(Paint.Style.STROKE);

            titlePaint = new Paint();
            titlePaint.setColor(Color.WHITE);
            titlePaint.setAntiAlias(true);
            titlePaint.setStyle(Paint.Style.FILL);
            titlePaint.setTextSize(15);
            titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            titlePaint.setTextAlign(Paint.Align.LEFT);

            subtitlePaint = new Paint();
            subtitlePaint.setColor(Color.WHITE);
            subtitlePaint.setAntiAlias(true);
            subtitlePaint.setStyle(Paint.Style.FILL);
            subtitlePaint.setTextSize(12);
            subtitlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            subtitlePaint.setTextAlign(Paint.Align.LEFT);

            // No colour is set here; drawNfcIndicator sets it before each draw.
            nfcPaint = new Paint();
            nfcPaint.setAntiAlias(true);
            nfcPaint.setStyle(Paint.Style.FILL);
            nfcPaint.setTextSize(25);
            nfcPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            nfcPaint.setTextAlign(Paint.Align.CENTER);

            blackCenterTextPaint = new Paint();
            blackCenterTextPaint.setColor(Color.BLACK);
            blackCenterTextPaint.setAntiAlias(true);
            blackCenterTextPaint.setStyle(Paint.Style.FILL);
            blackCenterTextPaint.setTextSize(15);
            blackCenterTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            blackCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /** Called by system when swipe gesture is used. */
    @Override    
    public void onSwipe(int swipeType) {
        Logger.log("Ctrl.onSwipe() "+swipeType);
        // Types 0 and 1 set isActive to true and false. Types 2 and 3 step the page back or
        // forward, wrapping around, but only in the tile view; otherwise they return without a
        // redraw. Any other type just redraws the current state.
        switch(swipeType) {
        case 0:
            if (!isActive) {
                isActive = !isActive;
            }
            break;
        case 1:
            if (isActive) {
                isActive = !isActive;
            }
            break;
        case 2:
            if (isActive) {
                --page;
                // With pageCount 2, stepping back from page 0 gives -1, which wraps to page 1.
                if (page == -1) page = pageCount-1;
            } else {
                return;
            }
            break;
        case 3:
            if (isActive) {
                // ++page stores the increment and % keeps it in range: from page 1 this gives 2 %
                // 2 = 0.
                page = ++page % pageCount;
            } else {
                return;
            }
            break;
        }
        // Draw page
        redraw();
    }

    /** Redraws the whole form according to page number */
    final void redraw() {
        // A fresh bitmap is made each time, so nothing from the previous frame survives; this
        // bitmap field is the frame that partial updates copy from.
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, bitmapConfig);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        canvas = new Canvas(bitmap);
        if (!isActive) {
            // Inactive view: entries containing the connected marker are drawn first in bold, then
            // all the others in normal weight, one per line, with the line step equal to the text
            // size.
            List<String> l = state.getWifiNetworkNames();
            // The first baseline sits one text height down so the top line is not cut off.
            float y = subtitlePaint.getTextSize();
            float step = y;
            for (String s : l) {
                if (s.contains(state.WIFI_NETWORK_PREFIX_CONNECTED)) {
                    subtitlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                    if (s.contains(state.WIFI_NETWORK_PREFIX_FREE)) {
                        // Both markers are stripped, and the name is cut to 16 characters to leave
                        // room for the right-aligned "free" label at the right edge.
                        s = s.replace(state.WIFI_NETWORK_PREFIX_CONNECTED,"");
                        s = s.replace(state.WIFI_NETWORK_PREFIX_FREE,"");
                        // truncate and downcase the name
                        canvas.drawText(s.toLowerCase().substring(0, Math.min(s.length(),16)),
                                        1,
                                        y,
                                        subtitlePaint);
                        // The alignment is changed only for the label and set back, so later names
                        // stay left-aligned.
                        subtitlePaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText("free",
                                        bitmapWidth-1,
                                        y,
                                        subtitlePaint);
                        subtitlePaint.setTextAlign(Paint.Align.LEFT);
                    } else {
                        canvas.drawText(s.replace(state.WIFI_NETWORK_PREFIX_CONNECTED,"").toLowerCase(),
                                        1,
                                        y,
                                        subtitlePaint);
                    }
                    // Restores the normal weight set on the paint, which is shared with the second
                    // loop.
                    subtitlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));                   
                    y += step;
                }                
            }
            for (String s : l) {
                if (!s.contains(state.WIFI_NETWORK_PREFIX_CONNECTED)) {
                    if (s.contains(state.WIFI_NETWORK_PREFIX_FREE)) {
                        s = s.replace(state.WIFI_NETWORK_PREFIX_FREE,"");
                        // truncate and downcase the name
                        canvas.drawText(s.toLowerCase().substring(0, Math.min(s.length(),16)),
                                        1,
                                        y,
                                        subtitlePaint);
                        subtitlePaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText("free",
                                        bitmapWidth-1,
                                        y,
                                        subtitlePaint);
                        subtitlePaint.setTextAlign(Paint.Align.LEFT);
                    } else {
                        canvas.drawText(s.toLowerCase(), 1, y, subtitlePaint);
                    }
                    y += step;
                    // Stops once the baseline passes the bitmap height. With text size 12 and no
                    // connected entries, names land at y = 12, 24, ..., 120 (ten lines); then y
                    // becomes 132 and the loop ends.
                    if (y>bitmapHeight) break;
                }
            }
        } else {
            // Page 0 puts tiles 1-4 in the four 64x64 quadrants; page 1 fills the top half with
            // status indicators and the bottom half with tiles 5 and 6.
            switch(page) {
            case 0:
                drawTile(1, 0, 0, canvas);
                drawTile(2, halfWidth, 0, canvas);
                drawTile(3, 0, halfHeight, canvas);
                drawTile(4, halfWidth, halfHeight, canvas);
                break;
            case 1:
                drawSignalBars(canvas);
                drawBatteryLevel(canvas);
                drawLocationIcon(canvas);
                drawNfcIndicator(canvas);
                drawTile(5, 0, halfHeight, canvas);
                drawTile(6, halfWidth, halfHeight, canvas);
                break;
            }
        }
        showBitmap(bitmap);
    }

    /** Draws particular extension tile by type and position on canvas */
    private void drawTile(int num, int left, int top, Canvas canvas) {
        // num is 1-based. Each known type picks an on or off icon from the current setting, except
        // that WiFi draws signal arcs and power saving reads the local powerSaving flag rather
        // than a device setting. Any other type leaves the quadrant empty.
        switch(tileTypes[num-1]) {
        case 0: // WiFi
            drawSignalArcs(left,top,canvas);
            break;
        case 1: // mobile data
            if (state.isMobileDataEnabled()) {
                drawIcon(left, top, mobileDataOnIcon, canvas);
            } else {
                drawIcon(left, top, mobileDataOffIcon, canvas);
            }
            break;
        case 3: // vibrate
            if (state.isVibrateMode()) {
                drawIcon(left, top, vibroOnIcon, canvas);
            } else {
                drawIcon(left, top, vibroOffIcon, canvas);
            }
            break;
        case 4: // sync
            if (state.isMasterSyncEnabled()) {
                drawIcon(left, top, syncOnIcon, canvas);
            } else {
                drawIcon(left, top, syncOffIcon, canvas);
            }
            break;
        case 2: // silent
            if (state.isSilentMode()) {
                drawIcon(left, top, silentOnIcon, canvas);
            } else {
                drawIcon(left, top, silentOffIcon, canvas);
            }
            break;
        case 5: // hotspot
            if (state.isWifiTetheringEnabled()) {
                drawIcon(left, top, hotspotOnIcon, canvas);
            } else {
                drawIcon(left, top, hotspotOffIcon, canvas);
            }
            break;
        case 6: // power saving
            if (powerSaving) {
                drawIcon(left, top, powerSaveOnIcon, canvas);
            } else {
                drawIcon(left, top, powerSaveOffIcon, canvas);
            }
            break;
        case 7: // bluetooth
            if (state.isBluetoothEnabled()) {
                drawIcon(left, top, bluetoothOnIcon, canvas);
            } else {
                drawIcon(left, top, bluetoothOffIcon, canvas);
            }
            break;
        default:
            break;
        }
    }

    /** Draws an icon resource at the given position */
    private void drawIcon(int left, int top, int resource, Canvas canvas) {
        // The resource is decoded on every call with the inherited mBitmapOptions and drawn
        // unscaled with its top-left at (left, top).
        canvas.drawBitmap(BitmapFactory.decodeResource(
                              mContext.getResources(), resource, mBitmapOptions),
                          left,
                          top,
                          bitmapPaint);
    }

    /** Redraws tile via temporary bitmap */
    private void drawIconOverBitmap(int left, int top, int resource) {
        // Partial update: copies the region of the screen bitmap under the icon into a temporary
        // bitmap, draws the icon over it, and sends only that patch to (left, top). The field
        // bitmap itself is not changed.
        Bitmap b = BitmapFactory.decodeResource(mContext.getResources(),
                                                resource,
                                                mBitmapOptions);
        Bitmap tmpBitmap = Bitmap.createBitmap(b.getWidth(),
                                               b.getHeight(),
                                               bitmapConfig);
        tmpBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas tmpCanvas = new Canvas(tmpBitmap);
        // src is the icon-sized area at (left, top) of the screen bitmap and dest is the same size
        // at the origin, so the copy is 1:1; for a 64x64 icon at (64, 64), src is
        // (64,64)-(128,128).
        Rect src = new Rect(left,
                            top,
                            b.getWidth()+left,
                            b.getHeight()+top);
        Rect dest = new Rect(0,
                             0,
                             b.getWidth(),
                             b.getHeight());
        tmpCanvas.drawBitmap(bitmap,
                             src,
                             dest,
                             bitmapPaint);
        tmpCanvas.drawBitmap(b,
                             0,
                             0,
                             bitmapPaint);
        showBitmap(tmpBitmap, left, top);
    }

    /** Redraws tile via main bitmap*/
    private void redrawTileAt(int left, int top) {
        // Draws the arcs straight into the stored screen bitmap, so the frame keeps the change,
        // then resends the whole frame.
        drawSignalArcs(left, top, new Canvas(bitmap));
        showBitmap(bitmap);
    }

    /** Draws signal strength data to canvas*/
    private void drawSignalArcs(int left, int top, Canvas canvas) {
        // Moves to the arcs' centre, 33 px right and 48 px down in the tile, so wedges drawn from
        // 230 to 310 degrees fan upward.
        left +=33;
        top +=48;
        // Wedges fill from the inside out: radius 8 for l>=1, 16 for l>=2, 24 for l>=3, and the
        // outer 32 is cyan only at l==4 and gray otherwise; 2 px black rings separate the bands.
        // For example, with l=2 the inner 16 px is cyan and the gray outer wedge shows between 16
        // and 32.
        int l = state.getWifiSignalLevel();
        int n = state.scanResultCount;
        if (l==4)
            canvas.drawArc(new RectF(left-32,top-32,left+32, top+32), 230, 80, true, activePaint);
        else
            canvas.drawArc(new RectF(left-32,top-32,left+32, top+32), 230, 80, true, inactivePaint);
        for (int i=1; i<=2; i++) {
            canvas.drawArc(new RectF(left-24-i,top-24-i,left+24+i, top+24+i), 230, 80, true, blackStrokePaint);
        }
        if (l>=3) canvas.drawArc(new RectF(left-24,top-24,left+24, top+24), 230, 80, true, activePaint);
        for (int i=1; i<=2; i++) {
            canvas.drawArc(new RectF(left-16-i,top-16-i,left+16+i, top+16+i), 230, 80, true, blackStrokePaint);
        }
        if (l>=2) canvas.drawArc(new RectF(left-16,top-16,left+16, top+16), 230, 80, true, activePaint);
        for (int i=1; i<=2; i++) {
            canvas.drawArc(new RectF(left-8-i,top-8-i,left+8+i, top+8+i), 230, 80, true, blackStrokePaint);
        }
        if (l>=1) {
            canvas.drawArc(new RectF(left-8,top-8,left+8, top+8), 230, 80, true, activePaint);
            // The scan result count n is printed at the tile's lower left, and the WiFi-on icon is
            // drawn last, over the arcs.
            canvas.drawText(String.valueOf(n), left-26, top+8, titlePaint);
            drawIcon(left-33,top-48, wifiOnIcon, canvas);
        }
        // At level 0 the icon shows whether WiFi is enabled, and the count appears only when it
        // is.
        if (l==0) {
            if (state.isWifiEnabled()) {
                drawIcon(left-33,top-48, wifiOnIcon, canvas);
                canvas.drawText(String.valueOf(n), left-26, top+8, titlePaint);
            } else {
                drawIcon(left-33,top-48, wifiOffIcon, canvas);
            }
        }
    }

    /** Draw signal bars to canvas*/
    private void drawSignalBars(Canvas canvas) {
        // Draws four bars of 5 one-pixel lines standing on y=45. Bar i starts at x=7+7i, each bar
        // is 7 px taller than the last with a 1 px slope across its width, and bars with index
        // below l are cyan; for example, l=2 lights the first two.
        int l = state.getSignalBars();
        int x = 7, y = 1;
        for(int i=0; i<4; i++) {
            Paint gc = inactivePaint;
            if (i<l) gc = activePaint;
            for (int j=0; j<5; j++)
                canvas.drawLine(x+j, 45-y-j, x+j, 45, gc);
            x += 7; y += 7;
        }
    }

    /** Draw battery level to canvas */
    private void drawBatteryLevel(Canvas canvas) {
        // Draws a 30-row battery: 27 rows 18 px wide for the body and 3 narrower rows for the
        // terminal. A row is cyan when its index is below l*30/100; l=50 gives 1500/100 = 15 cyan
        // rows. At 15% or below, every body row is red.
        int l = state.getBatteryLevel();
        Paint gc = inactivePaint;
        for(int i=0; i<27; i++) {
            gc = inactivePaint;
            if (l<=15) {
                gc = alertPaint;
            } else {
                if (i < (l*30/100)) gc = activePaint;
            }
            canvas.drawLine(44, 45-i, 62, 45-i, gc);
        }
        for(int i=27; i<30; i++) {
            gc = alertPaint;
            // Terminal rows light only near full: l=94 gives 2820/100 = 28, which colours row 27
            // alone.
            if (i < (l*30/100)) gc = activePaint;
            else {
                if (l<=15) gc = alertPaint;
                else gc = inactivePaint;
            }
            canvas.drawLine(47, 45-i, 59, 45-i, gc);
        }
        
        // The text turns white over the red body at low levels, then is set back to black because
        // the paint is kept between redraws.
        if (l<=15) blackCenterTextPaint.setColor(Color.WHITE);
        // At exactly 100 an empty string is drawn, so no number shows.
        String s = (l==100) ? "" : String.valueOf(l);
        canvas.drawText(s, 53, 44, blackCenterTextPaint);
        blackCenterTextPaint.setColor(Color.BLACK);
        
    }

    /** Draw GPS icon to canvas */
    private void drawLocationIcon(Canvas canvas) {
        // The icon is centred at x=84 and at a quarter of the bitmap height (32).
        int t = bitmapHeight/4;
        Paint gc = state.isGpsEnabled() ? activePaint : inactivePaint;
        // Core
        canvas.drawCircle(84, t, 5, gc);
        // The shared paint is switched to STROKE for the two rings and must go back to FILL, since
        // the same paint fills shapes elsewhere.
        gc.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(84, t, 8, gc);
        canvas.drawCircle(84, t, 9, gc);
        gc.setStyle(Paint.Style.FILL);
        // Rays
        canvas.drawRect(83, t-5-3, 85, t-5-3-4, gc);
        canvas.drawRect(92, t-1, 96, t+1, gc);
        canvas.drawRect(83, t+5+3, 85, t+5+3+4, gc);
        canvas.drawRect(76, t-1, 72, t+1, gc);
    }

    /** Draw 'N' to canvas, cyan when NFC is enabled and gray otherwise */
    private void drawNfcIndicator(Canvas canvas) {
        // The colour is set on every call, so the paint always matches the current NFC state.
        if (state.isNfcEnabled()) {
            nfcPaint.setARGB(255, 0, 209, 251);
        } else {
            nfcPaint.setARGB(255, 116, 116, 116);
        }
        canvas.drawText("N", 112, 40, nfcPaint);
    }

    /** Processes action on particular tile in touch mode. Tile number and
       left and top dimensions are given as arguments */
    private void processTileAction(int num, int left, int top) {
        // Toggles the setting behind the tapped tile and repaints. Each toggle's return value is
        // taken as the new state and picks the icon. Turning WiFi, mobile data or vibrate on, or
        // silent off, while powerSaving is set clears the flag and redraws everything, so the
        // power-saving tile also updates.
        switch(tileTypes[num-1]) {
        case 0: // WiFi
            Logger.log("processTile() WiFi");
            if (state.toggleWifi()) {
                // Broadcast received and the view is redrawn
                if (powerSaving) {
                    powerSaving = false;
                    redraw();
                    break;
                }
                powerSaving = false;
            } 
            // In either case the WiFi tile is repainted from current state; the registered
            // receiver redraws again when the WiFi broadcast arrives.
            redrawTileAt(left, top);
            break;
        case 1: // mobile data
            Logger.log("processTile() MobileData");
            if (state.toggleMobileData()) {
                if (powerSaving) {
                    powerSaving = false;
                    redraw();
                    break;
                }
                powerSaving = false;
                drawIconOverBitmap(left, top, mobileDataOnIcon);
            } else {
                drawIconOverBitmap(left, top, mobileDataOffIcon);
            }
            break;
        case 2: // silent
            Logger.log("processTile() silent");
            // The vibrate state is read before toggling. If vibrate was on when silent turns on,
            // the whole screen is redrawn instead of one tile, so that the vibrate tile also
            // reflects the new state.
            boolean v = state.isVibrateMode();
            if (state.toggleSilentMode()) {
                if (v) redraw(); 
                else drawIconOverBitmap(left, top, silentOnIcon);
            } else {
                if (powerSaving) {
                    powerSaving = false;
                    redraw();
                    break;
                }
                powerSaving = false;
                drawIconOverBitmap(left, top, silentOffIcon);
            }
            break;
        case 3: // vibrate
            Logger.log("processTile() vibrate");
            // Same idea as the silent case: if silent was on when vibrate turns on, the whole
            // screen is redrawn.
            boolean s = state.isSilentMode();
            if (state.toggleVibrateMode()) {
                if (powerSaving) {
                    powerSaving = false;
                    redraw();
                    break;
                }
                powerSaving = false;
                if (s) redraw();
                else drawIconOverBitmap(left, top, vibroOnIcon);
            } else {
                drawIconOverBitmap(left, top, vibroOffIcon);
            }
            break;
        case 4: // sync
            Logger.log("processTile() Sync");
            if (state.toggleMasterSync()) {
                drawIconOverBitmap(left, top, syncOnIcon);
            } else {
                drawIconOverBitmap(left, top, syncOffIcon);
            }
            break;
        case 5: // hotspot
            Logger.log("processTile() Hotspot");
            if (state.toggleWifiTethering()) {
                drawIconOverBitmap(left, top, hotspotOnIcon);
            } else {
                drawIconOverBitmap(left, top, hotspotOffIcon);
            }
            break;
        case 6: // power saving
            Logger.log("processTile() Power saving");
            // Turning power saving on switches off WiFi, mobile data and the hotspot, turns silent
            // mode on and sets brightness to 1, then redraws everything. Turning it off restores
            // none of these and only repaints its own tile.
            powerSaving = !powerSaving;
            if (powerSaving) {
                if (state.isWifiEnabled()) 
                    state.toggleWifi();
                if (state.isMobileDataEnabled()) 
                    state.toggleMobileData();
                if (!state.isSilentMode()) 
                    state.toggleSilentMode();
                if (state.isWifiTetheringEnabled())
                    state.toggleWifiTethering();
                state.setScreenBrightness(1); // set minimum
                redraw();
            } else {
                drawIconOverBitmap(left, top, powerSaveOffIcon);
            }
            break;
        case 7: // bluetooth
            Logger.log("processTile() Bluetooth");
            if (state.toggleBluetooth()) {
                drawIconOverBitmap(left, top, bluetoothOnIcon);
            } else {
                drawIconOverBitmap(left, top, bluetoothOffIcon);
            }
            break;

        default:
            break;
        }
    }

    /** Called by system when touch event comes to surface. */
    @Override
    public void onTouch(ControlTouchEvent event) {
        Logger.log("Ctrl.onTouch() "+event.getAction());
        if (isActive) {
            // Only action 2 (up) is handled, and only in the tile view.
            if (event.getAction() == 2) { // Up
                int left = event.getX();
                int top = event.getY();
                Logger.log("Ctrl.onTouch() " + "(" + left + ";" +
                    top + ")");
                // x is also compared with halfHeight; both halves are 64 on the 128x128 screen, so
                // x < 64 is the left column.
                if (left < halfHeight) {
                    if (top < halfHeight) {
                        // On page 1 the top half holds status indicators, so taps there do
                        // nothing.
                        if (page == 0) {
                            processTileAction(1, 0, 0);
                        }
                    } else {
                        if (page == 0) {
                            processTileAction(3, 0, halfHeight);
                        } else {
                            processTileAction(5, 0, halfHeight);
                        }
                    }
                } else {
                    if (top < halfHeight) {
                        if (page==0) {
                            processTileAction(2, halfWidth, 0);
                        }
                    } else {
                        if (page==0) {
                            processTileAction(4, halfWidth, halfHeight);
                        } else {
                            processTileAction(6, halfWidth, halfHeight);
                        }
                    }
                }
            }
        }
    }

    /** Called by system when control is paused. Useful to unregister for events. */
    @Override
    public void onPause() {
        Logger.log("Ctrl.onPause()");
        // Pairs with startSignalListening in onResume.
        state.stopSignalListening();
        // The null check and the reset below keep a second pause from unregistering the receiver
        // twice.
        if (wifiReceiver != null) {
            Logger.log("unregisterBroadcastReceiver");
            mContext.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

}
