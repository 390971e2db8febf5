/*
 * Plays the tapped video. The file name is read from the row's name TextView at click time and
 * checked by the shared video reader. A parsable file opens in PlayerActivity; otherwise a toast
 * says the file is damaged.
 */
package com.ralvovex.selector;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvovex.camera2.MediaUtils;
import com.ralvovex.videocamillusionpro.PlayerActivity;
import com.ralvovex.videocamillusionpro.R;

final class PlayClickListener implements View.OnClickListener {

	private final TextView nameView;
	private VideoListAdapter adapter;
	
	PlayClickListener(VideoListAdapter adapter, TextView nameView) {
		this.adapter = adapter;
		this.nameView = nameView;
	}
	
	public final void onClick(View v) {
		String filePath = MediaUtils.getExternalStoragePath() + "/Videocamillusion/" + nameView.getText();
		adapter.videoSource.setFilePath(filePath);
		// parseFile must follow setFilePath, and status is read only after it; a status of 1 means
		// the file parsed and can be played.
		adapter.videoSource.parseFile();
		if (adapter.videoSource.status == 1) {
			Intent intent = new Intent(adapter.activity.getApplication(), PlayerActivity.class);
			// The extra named uri holds a plain file path, not a URI string.
			intent.putExtra("uri", filePath);
			adapter.activity.startActivity(intent);
		} else {
			adapter.showMessage(adapter.activity.getString(R.string.selector_error_file_damaged));
		}
	}
}
