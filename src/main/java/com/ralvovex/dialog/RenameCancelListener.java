package com.ralvovex.dialog;

import android.view.View;

/**
 * Closes the rename dialog without sending anything to its handler when cancel is clicked.
 */
final class RenameCancelListener implements View.OnClickListener {
    private RenameDialog dialog;

    RenameCancelListener(RenameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.cancel();
    }
}
