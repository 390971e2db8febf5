/*
 * Lists the videos that MediaUtils.listMovVideos finds in the app's folder on external storage.
 * Each row shows a name, size and thumbnail, with buttons to play, delete, share and rename.
 * Thumbnails are made once from the first frame and cached on disk under .thumb, named by
 * MediaUtils.md5 of the name followed by the size. Delete and rename go through dialogs that share
 * this adapter's MessageHandler, which does the file work and reloads files. One VideoReader
 * instance serves both thumbnail building and the play check, so each use overwrites its file
 * path.
 */
package com.ralvovex.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovex.camera2.MediaUtils;
import com.ralvovex.camera2.VideoFile;
import com.ralvovex.dialog.DeleteDialog;
import com.ralvovex.dialog.RenameDialog;
import com.ralvovex.provider.CustomContentProvider;
import com.ralvovex.video.reader.VideoReader;
import com.ralvovex.videocamillusionpro.R;

import java.io.File;

public final class VideoListAdapter extends BaseAdapter {

	private int deviceWidth;
	private int deviceHeight;
	private LayoutInflater layoutInflater;
	/**
	 * The package-visible fields below are read, and files is replaced, by the handler and click
	 * listeners in this package.
	 */
	Activity activity;
	/**
	 * May be null, which getCount treats as an empty list.
	 */
	VideoFile[] files;
	DeleteDialog deleteDialog;
	RenameDialog renameDialog;
	private Handler handler;
	private Toast toast;
	private TextView toastTextView;
	private View toastView;
	VideoReader videoSource;

	public VideoListAdapter(Activity activity, int deviceWidth,int deviceHeight) {
		this.activity = activity;
		this.deviceWidth = deviceWidth;
		this.deviceHeight = deviceHeight;
		// The thumb folder is created first so that later saveBitmap calls have somewhere to
		// write.
		MediaUtils.createFolders(MediaUtils.getExternalStoragePath() + "/Videocamillusion/.thumb/");
		// The handler must exist before the dialogs, which take it at construction.
		handler = new MessageHandler(this);
		files =MediaUtils.listMovVideos(MediaUtils. getExternalStoragePath()+ "/Videocamillusion/");
		deleteDialog = new DeleteDialog(activity, handler);
		renameDialog = new RenameDialog(activity, handler);
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A single toast with a custom centered view is built once; showMessage reuses it and only
		// swaps its text.
		toast = Toast.makeText(activity.getApplicationContext(), "",Toast.LENGTH_SHORT);
		toastView = layoutInflater.inflate(R.layout.toast, null);
		toastView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog));
		toast.setView(toastView);
		toastTextView = (TextView) toastView.findViewById(R.id.toastTextView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		videoSource = VideoReader.getInstance();
	}

	protected final void share(String mFileName) {
		String localPath = MediaUtils.getExternalStoragePath() + "/Videocamillusion/" + mFileName;
		Log.i("vid","upload: " + localPath);
		Uri uri;	
		// An existing provider entry is reused, so sharing the same file again adds no row;
		// otherwise insertVideoEntry adds one and returns its URI.
		String id = MediaUtils.findVideoId(activity, localPath);
		if (id != null) {
			Log.i("vid", "EXIST " + id);
			uri = Uri.withAppendedPath(CustomContentProvider.CONTENT_URI, id);
		} else {
			Log.i("vid", "NOT EXIST -> ADD");
			uri = MediaUtils.insertVideoEntry(activity, localPath, mFileName);
		}
		Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
         // The read grant lets the chosen app open the content URI without holding its own
         // permission on the provider.
         sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.setType("video/mov");
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		Log.i("vid", "Send uri " + uri);
		// If no app can receive the share, ActivityNotFoundException is swallowed and the tap does
		// nothing.
		try { 
			activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.selector_upload)));
		} catch (android.content.ActivityNotFoundException ex) {
        }

	}
	
	
	public final void showMessage(String str) {
		toastTextView.setText(str);
		toast.show();
	}

	@Override
	public final int getCount() {
		return files != null ? files.length : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself, boxed, rather than a file.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = convertView;
		TextView textViewName;
		if (view == null) {
			view = View.inflate(activity, R.layout.selector, null);	
		}
		textViewName = (TextView) view.findViewById(R.id.textFileName);
		textViewName.setText(files[position].name);
		((TextView) view.findViewById(R.id.textFileSize)).setText(files[position].sizeText);
		
		// create thumb if not exists
		String thumbKey = files[position].name+ files[position].size;
		File mFileNetIcon = new File(MediaUtils.getExternalStoragePath() + "/Videocamillusion/.thumb/"+ MediaUtils.md5(thumbKey));
		// Missing thumbs are built during getView, so the first time a file is shown it is parsed
		// and a frame is read.
		if (!mFileNetIcon.exists()) {
			Log.i("vid", "ICON: "+files[position].name);
			videoSource.setFilePath(MediaUtils.getExternalStoragePath() + "/Videocamillusion/"+ files[position].name);
			videoSource.parseFile();
			Bitmap videoFrame = null;
			// The thumbnail is a square a sixth of the device width; for example, a width of 1080
			// gives 180 by 180.
			int scaleTo = deviceWidth / 6;
			try {
				
				// Any failure reading or scaling frame 0 leaves videoFrame null. The error
				// drawable is then cached as the thumb, so a broken file is not parsed again on
				// later binds.
				videoFrame = MediaUtils.scaleAndOverlay(videoSource.getFrame(0), activity, scaleTo, scaleTo);
			} catch (Exception e) {
			}
			if (videoFrame == null) {
				videoFrame = BitmapFactory.decodeResource(activity.getResources(),  R.drawable.thumb_error);
			}
			MediaUtils.saveBitmap(MediaUtils.getExternalStoragePath() + "/Videocamillusion/.thumb/"+ MediaUtils.md5(thumbKey), videoFrame);
			// The bitmap is recycled only after saveBitmap has used its pixels; the row shows the
			// copy decoded from disk below.
			videoFrame.recycle();
		}
		// The thumb is decoded from disk on every bind, whether it was already cached or was just
		// written.
		Bitmap bitmap = BitmapFactory.decodeFile(MediaUtils.getExternalStoragePath() + "/Videocamillusion/.thumb/"+ MediaUtils.md5(thumbKey));
		((ImageView) view.findViewById(R.id.selector_thumb)).setImageBitmap(bitmap);
		view.setOnClickListener(new PlayClickListener(this, textViewName));
		FrameLayout layout = (FrameLayout) view.findViewById(R.id.selector_waste);
		// Each button stores the current file name in its tag and gets a fresh listener, so
		// recycled rows act on the file they now show.
		layout.setTag(files[position].name);
		layout.setOnClickListener(new WasteClickListener(this, layout));
		layout = (FrameLayout) view.findViewById(R.id.selector_upload);
		layout.setTag(files[position].name);
		layout.setOnClickListener(new UploadClickListener(this, layout));
		layout = (FrameLayout) view.findViewById(R.id.selector_rename);
		layout.setTag(files[position].name);
		layout.setOnClickListener(new RenameClickListener(this, layout));
		return view;
	}
}
