/*
 * Stand-in for Sony's SmartExtension library, which no package registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.os.Bundle;

/** One item of a list shown on the watch. */
public class ControlListItem {

    /** Id of the list view in the shown layout. */
    public int layoutReference;

    /** Layout of the item. */
    public int dataXmlLayout;

    public int listItemId;

    public int listItemPosition;

    /** Data of the item's views, each with "layout_reference" and "data". */
    public Bundle[] layoutData;
}
