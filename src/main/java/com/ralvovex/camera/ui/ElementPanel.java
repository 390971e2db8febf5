/*
 * Builds the content of the selection dialog: a title, a list fed by a three-vector adapter, and a
 * cancel button. IllusionSelectDialog later writes mode and selected into the public adapter and
 * title, then refreshes the list. Cancel clicks go to the same handler the adapter is given.
 */
package com.ralvovex.camera.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvovex.selector.MultiListAdapter;
import com.ralvovex.videocamillusionpro.R;

import java.util.Vector;

public final class ElementPanel extends FrameLayout {

	private Button cancelButton;

	public Handler handler;

	public ListView listView;
	public MultiListAdapter adapter;
	
	public TextView titleView;
	
	private int panelWidth;
	private int panelHeight;
	
	public ElementPanel(Context context, Handler handler, int width, int height, Vector items1, Vector items2, Vector items3) {
		super(context);
	
	    this.handler = handler;
		
		this.panelWidth = width;
		this.panelHeight = height;

		View elementLayout = View.inflate(context, R.layout.element_dialog, null);
		this.titleView = (TextView) elementLayout.findViewById(R.id.selector_title);
		
		this.listView = (ListView) elementLayout.findViewById(R.id.description);

		// The adapter gets the same handler as the cancel listener, so both report to one place.
		this.adapter = new MultiListAdapter(context, this.handler, items1, items2, items3);
		
        this.listView.setAdapter(adapter);
        
		
		this.cancelButton = (Button) elementLayout.findViewById(R.id.cancelButton);
		this.cancelButton.setOnClickListener(new ElementCancelClickListener(this));
		
		// The layout was inflated with a null parent, so this call is what attaches it to the
		// panel.
		this.addView(elementLayout);
	
	}
	
	

}
