/*
 * Closes the delete dialog without sending anything to its handler when cancel is clicked.
 */
package com.ralvovex.dialog;

import android.view.View;

final class DeleteCancelListener implements View.OnClickListener {
    private DeleteDialog dialog;

    DeleteCancelListener(DeleteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.cancel();
    }
}
