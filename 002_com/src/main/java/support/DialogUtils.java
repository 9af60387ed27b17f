/*
 * Shows a two-button alert dialog and passes the user's choice on to a callback.
 */
package support;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * callback must be non-null once a button is tapped, since both handlers call it directly;
     * closing a cancelable dialog by back or an outside tap calls neither method.
     */
    public static void showDialog(Context context, String title, String message, String confirm, String cancel,
                                  boolean cancelable, DialogCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(cancel, (dialog, which) -> callback.onCancel())
                .setCancelable(cancelable)
                .show();
    }
}
