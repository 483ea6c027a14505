/*
 * Caches a directory row's icon and text views so recycled rows skip the view lookups.
 */
package org.galnevo.chmreader;

import android.widget.ImageView;
import android.widget.TextView;

public class DirHolder {
    ImageView icon;
    TextView text;
}
