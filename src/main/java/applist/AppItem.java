package applist;

import android.graphics.drawable.Drawable;

/**
 * One row of the filter editor: a launchable app, selected when it is not blacklisted.
 */
public class AppItem {
    public String label;
    public String packageName;
    public Drawable icon;
    public boolean selected;
}
