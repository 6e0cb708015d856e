/*
 * Dialog click listener that dismisses the clicked dialog and does nothing else, ignoring which
 * button fired.
 */
package com.solreno.dynamicrotation.settings;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
