/*
 * On OK, sends the handler a message with what 1 and a two-element array holding the old name and
 * the edited text, then closes the dialog. The new name is sent exactly as typed, without the four
 * characters that were removed for display.
 */
package com.ralvovex.dialog;

import android.os.Message;
import android.view.View;

final class RenameOkListener implements View.OnClickListener {
    private RenameDialog dialog;

    RenameOkListener(RenameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Message message = new Message();
        message.setTarget(dialog.handler);
        // Rename request: old name and new name
        message.what = 1;
        message.obj = new String[] {
                dialog.name, dialog.nameEditText.getText().toString()};
        message.sendToTarget();
        dialog.cancel();
    }
}
