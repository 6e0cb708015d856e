/*
 * Separates user spinner choices from programmatic ones: a touch sets userTouched, and the next
 * onItemSelected forwards the index to onUserSelected and clears the flag. Selections made without
 * a touch, such as the spinner's initial one, are ignored.
 */
package settings.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class UserSelectionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
    public boolean userTouched = false;

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (userTouched) {
            onUserSelected(i);
            userTouched = false;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        userTouched = true;
        // Returning false lets the spinner still handle the touch itself.
        return false;
    }

    /**
     * Subclasses override this; the base version throws NullPointerException.
     */
    public void onUserSelected(int i) {
        throw null;
    }
}
