// Stand-in for the outside monitoring SDK's click hooks (no registry serves it): the calls pass
// straight through and record nothing.
package io.embrace.android.embracesdk;

import android.view.View;

public final class ViewSwazzledHooks {

    public static final class OnClickListener {
        public static void _preOnClick(View.OnClickListener listener, View view) {
        }
    }

    public static final class OnLongClickListener {
        public static void _preOnLongClick(View.OnLongClickListener listener, View view) {
        }
    }
}
