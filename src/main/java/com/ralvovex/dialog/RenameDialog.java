/*
 * Dialog for renaming one file. It shows the current name without its last four characters in an
 * editable field. setFileName and onCreate can come in either order, because setFileName fills the
 * field only once it exists and onCreate fills it with whatever name is stored. RenameOkListener
 * reads name, handler and nameEditText directly, so they are package-visible.
 */
package com.ralvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import com.ralvovex.videocamillusionpro.R;

public final class RenameDialog extends Dialog {
    String name;
    Handler handler;
    EditText nameEditText;

    public RenameDialog(Activity activity, Handler handler) {
        super(activity, R.style.FullHeightDialog);
        this.handler = handler;
        name = "";
    }

    // Shows the name without its four-character extension
    private void populateEditText() {
        // For example "clip.mp4" is shown as "clip"; the stored name needs at least four
        // characters.
        nameEditText.setText(name.substring(0, name.length() - 4));
        // Puts the cursor at the end of the text so typing appends to the name.
        nameEditText.setSelection(nameEditText.getText().length());
    }

    public final void setFileName(String oldName) {
        name = oldName;
        if (nameEditText != null) {
            populateEditText();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.selector_rename);
        Button okButton = (Button) findViewById(R.id.rename_ok);
        Button cancelButton = (Button) findViewById(R.id.rename_cancel);
        nameEditText = (EditText) findViewById(R.id.rename_edittext);
        populateEditText();
        okButton.setOnClickListener(new RenameOkListener(this));
        cancelButton.setOnClickListener(new RenameCancelListener(this));
    }
}
