/*
 * A dialog that wraps an ElementPanel and lets the caller retarget it through updateSelection
 * without building a new dialog. The window is sized square from the height alone.
 */
package com.ralvovex.camera.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.ralvovex.videocamillusionpro.R;

import java.util.Vector;

public final class IllusionSelectDialog extends Dialog {

	private ElementPanel content;
	
	
	private int dialogSize;

	public IllusionSelectDialog(Context context, Handler parentHandler, int width, int height, Vector items1, Vector items2, Vector items3) {
		super(context, R.style.FullHeightDialog);
		
		// Five sixths of the height is used for both sides; for example, a height of 1200 gives a
		// 1000 by 1000 window.
		this.dialogSize = (height * 5) / 6;
		
		this.content = new ElementPanel(context, parentHandler, width, height, items1, items2, items3);
		this.setContentView(this.content);
	    this.setCanceledOnTouchOutside(true);
		
	}
	
	/**
	 * mode and selected are written before notifyDataSetChanged so the rebuilt rows see them.
	 * setSelection then scrolls the list to the selected row.
	 */
	public final void updateSelection(int mode, int selected, String title) {
	    this.content.adapter.mode = mode;
	    this.content.adapter.selected = selected;
	    
	    this.content.titleView.setText(title);
	    this.content.adapter.notifyDataSetChanged();
	    this.content.listView.setSelection(selected);
	}


    @Override
    public final void onCreate (Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	 // Window attributes are applied in onCreate, after the content view is set in the
    	 // constructor.
    	 WindowManager.LayoutParams params = this.getWindow().getAttributes();
         params.width = this.dialogSize;
         params.height = this.dialogSize;
         this.getWindow().setAttributes(params);             
	}



}
