/*
 * On OK, sends the dialog's handler a message with what 2 and the stored file name, then closes
 * the dialog; the receiving handler acts on the request.
 */
package com.ralvovex.dialog;

import android.os.Message;
import android.view.View;

final class DeleteOkListener implements View.OnClickListener {
    private DeleteDialog dialog;

    DeleteOkListener(DeleteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Message message = new Message();
		message.setTarget(this.dialog.m_handler);
		// Delete request for the file name
		message.what = 2;
		message.obj = this.dialog.m_strFileName;
		message.sendToTarget();
        dialog.cancel();
    }
}
