/*
 * Dialog confirm handler: it closes the dialog first, then asks MainActivity to request special
 * permission 3, passing the fixed mode 7.
 */
package settings.ui;

import android.content.DialogInterface;

import com.solreno.dynamicrotation.settings.MainActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode = 7;

    public ConfirmClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        MainActivity.requestSpecialPermission(activity, 3, mode);
    }
}
