/*
 * A dialog holding a PopupPager. The pager receives the full width and height plus this dialog, so
 * its OK button can cancel it.
 */
package com.ralvovex.camera.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import com.ralvovex.videocamillusionpro.R;

public final class PopupDialog extends Dialog {

	public PopupPager content;
	
	private int dialogWidth;
	private int dialogHeight;

	public PopupDialog(Activity context, int width, int height) {
		super(context, R.style.FullHeightDialog);
		
		// Integer division rounds down; 720 by 1280 gives a 600 by 1066 window.
		this.dialogWidth = (width * 5) / 6;
		this.dialogHeight = (height * 5) / 6;
		
		this.content = new PopupPager(context, width, height, this);
		this.setContentView(this.content);
	    this.setCanceledOnTouchOutside(true);
		
	}


    @Override
    public final void onCreate (Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	 WindowManager.LayoutParams params = this.getWindow().getAttributes();
         params.width = this.dialogWidth;
         params.height = this.dialogHeight;
         this.getWindow().setAttributes(params);             
	}



}
