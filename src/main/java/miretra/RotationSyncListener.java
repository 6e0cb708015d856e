package miretra;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d;

/**
 * Keeps j in step with the rotation of q; m() runs only when the rotation actually changed.
 */
public final class RotationSyncListener implements ViewTreeObserver.OnPreDrawListener {

    public final d fab;

    public RotationSyncListener(d fab) {
        this.fab = fab;
    }

    @Override
    public final boolean onPreDraw() {
        final float rotation = fab.q.getRotation();
        if (fab.j != rotation) {
            fab.j = rotation;
            fab.m();
        }
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
