/*
 * Remembers the last position passed to setSelection and calls the item-selected listener directly
 * when the same position is set twice, because the spinner does not report a reselection on its
 * own.
 */
package com.solreno.dynamicrotation.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

// Spinner that also notifies its listener when the same item is selected again
public class RepeatSpinner extends AppCompatSpinner {
    /**
     * -1 means setSelection has not run yet, so the first call never counts as a repeat.
     */
    public int lastSelected = -1;

    public RepeatSpinner(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (position == getSelectedItemPosition() && lastSelected == position) {
            // For example, calling setSelection(2) twice fires this on the second call with a null
            // parent and view and an id of 0, so the listener must not depend on those arguments.
            getOnItemSelectedListener().onItemSelected(null, null, position, 0);
        }
        lastSelected = position;
    }
}
