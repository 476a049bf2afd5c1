/*
 * When the watched view gains focus, the dialog window's soft input mode is set to always visible
 * so the keyboard shows; losing focus changes nothing.
 */
package evdedor.android.fasttoggles;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class SoftInputFocusListener implements View.OnFocusChangeListener {

    private AlertDialog dialog;
    SoftInputFocusListener(ActivityMain activity, AlertDialog aDialog) {
        dialog = aDialog;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
};
