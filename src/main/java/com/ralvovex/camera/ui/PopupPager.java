/*
 * Shows a four-page popup inside PopupDialog. showPage rebuilds the page container and the title
 * from currentPage. The next and previous listeners change currentPage, wrapping around, and then
 * call showPage. The OK listener cancels the dialog. The constructor shows page 0 before the
 * dialog appears.
 */
package com.ralvovex.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvovex.config.Flags;
import com.ralvovex.selector.PromoAdapter;
import com.ralvovex.videocamillusionpro.R;

public final class PopupPager extends FrameLayout {
	public PopupDialog dialog;
    private TextView titleView;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private Button okButton;
 /**
  * Package-private so PopupOkClickListener can clear it.
  */
 FrameLayout pageContainer;
 
 private Context context;
 
 
 /**
  * Must match the cases in showPage and the "/4" title suffixes. A currentPage outside 0 to 3
  * matches no case, which leaves the container empty and the title unchanged.
  */
 int pageCount = 4;
 public int currentPage = 0;

 private int popupWidth; 
 private int popupHeight; 
	
public PopupPager(Activity activity, int width, int height, PopupDialog dialog) {
  super(activity);
  
  this.dialog = dialog;
  
  this.context = activity;
  
  this.popupWidth = width;
  this.popupHeight = height;
  
  LinearLayout mainContainer = (LinearLayout) View.inflate(activity, R.layout.popup_base, null);
  mainContainer.setGravity(Gravity.CENTER);
  this.pageContainer = (FrameLayout) mainContainer.findViewById(R.id.frameLayout);
  this.titleView = (TextView) mainContainer.findViewById(R.id.popupTitle);
     
  this.nextButton = (ImageButton) mainContainer.findViewById(R.id.right_button);
  this.nextButton.setOnClickListener(new PopupNextClickListener(this));
  
  this.prevButton =  (ImageButton) mainContainer.findViewById(R.id.left_button);
  this.prevButton.setOnClickListener(new PopupPrevClickListener(this));
  
  this.okButton = (Button) mainContainer.findViewById(R.id.okButton);
  this.okButton.setOnClickListener(new PopupOkClickListener(this));
  
  this.addView(mainContainer );
  
  // currentPage starts at 0, so the first page is already in place when the dialog opens.
  this.showPage();
  
}

public final void showPage() {
  // Each call inflates a fresh view, so the old one is removed first to keep pages from stacking.
  this.pageContainer.removeAllViews();
  
  View pageView;
  
  switch (this.currentPage) {
    case 0:
	    pageView = View.inflate(this.context, R.layout.popup_whats_new, null);
	    // The page's root must be a ScrollView whose first child is the LinearLayout holding these
	    // rows, or the casts throw. The flag picks which set of three rows is removed: the free
	    // rows when it is set, the pro rows when it is not.
	    if (Flags.enabled) {
	    	((LinearLayout)((ScrollView) pageView).getChildAt(0)).removeView((TextView)pageView.findViewById(R.id.new_free1));
	    	((LinearLayout)((ScrollView) pageView).getChildAt(0)).removeView((TextView)pageView.findViewById(R.id.new_free2));
	    	((LinearLayout)((ScrollView) pageView).getChildAt(0)).removeView((TextView)pageView.findViewById(R.id.new_free3));
	    } else {
	    	((LinearLayout)((ScrollView) pageView).getChildAt(0)).removeView((TextView)pageView.findViewById(R.id.new_pro1));
	    	((LinearLayout)((ScrollView) pageView).getChildAt(0)).removeView((TextView)pageView.findViewById(R.id.new_pro2));
	    	((LinearLayout)((ScrollView) pageView).getChildAt(0)).removeView((TextView)pageView.findViewById(R.id.new_pro3));
	    }
	    // getText returns a CharSequence, and concatenation calls toString on it, so any styling
	    // in the string resource is dropped.
	    this.titleView.setText(this.getResources().getText(R.string.popup_new_title) + " (1/4)");
	    this.pageContainer.addView(pageView);
	    break; 

    case 1:
	    this.titleView.setText(this.getResources().getText(R.string.popup_info_title) + " (2/4)");
	    pageView = View.inflate(this.context, R.layout.popup_info, null);
	    this.pageContainer.addView(pageView);
	    break;
  
    case 2:
	    this.titleView.setText(this.getResources().getText(R.string.popup_tips_title) + " (3/4)");
	    pageView = View.inflate(this.context, R.layout.popup_tips, null);
	    this.pageContainer.addView(pageView);
	    break;
    case 3:
    	// The last page is built in code rather than inflated.
    	ListView view = new ListView(this.context);
		// A cache color hint of 0 is transparent, so the list draws over its background while
		// scrolling instead of filling with a solid color.
		view.setCacheColorHint(0);		           		             
		view.setAdapter(new PromoAdapter(this.context));
	    this.titleView.setText(this.getResources().getText(R.string.popup_more_apps_title) + " (4/4)");
	    this.pageContainer.addView(view);
	    break;
	  
  }
  
}	

	

}
