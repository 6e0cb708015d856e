/*
 * Dialog click listener whose only action is dismissing the dialog, whichever button was pressed.
 */
package com.solreno.dynamicrotation.settings;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
