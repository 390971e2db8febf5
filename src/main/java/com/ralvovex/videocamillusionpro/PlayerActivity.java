/*
 * Plays one recorded movie full screen. onCreate reads the "uri" extra, builds and prepares a
 * VideoPlayer that reports through a PlayerHandler, and lays a control overlay from
 * R.layout.player over the player's view. Touches and player messages slide the top and bottom
 * bars in and out, and the animating flag, raised during a hide, blocks a new toggle. The scale
 * mode is stored in the "PLAYER1.5" preferences on pause and applied again on resume. Buttons and
 * the seek bar reach the player through small listener classes.
 */
package com.ralvovex.videocamillusionpro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvovex.player.VideoPlayer;
import com.ralvovex.video.reader.VideoReader;

public class PlayerActivity extends Activity {
	/**
	 * player.scaleMode 0, 1 and 2 each have their own icon. Any other value leaves the current icon
	 * in place.
	 */
	final void updateScaleButton() {
		switch (player.scaleMode) {
		case 0:
			scaleButton.setBackgroundResource(R.drawable.player_ratio);
			break;
		case 1:
			scaleButton.setBackgroundResource(R.drawable.player_full);
			break;
		case 2:
			scaleButton.setBackgroundResource(R.drawable.player_original);
			break;

		default:
			break;
		}
	}
	View topBar;
	View bottomBar;
	/**
	 * HideBarAnimationListener sets and clears this flag. While it is set, onTouchEvent ignores
	 * taps and PlayerHandler's message 2 skips showBars.
	 */
	boolean animating;
	/**
	 * Hides take 1000 ms. showBars uses half of that, 500 ms.
	 */
	private int animDuration = 1000;
	/**
	 * Slides the bottom bar down by its own height and the top bar up by its own height over
	 * animDuration. HideBarAnimationListener hides the bottom bar at the end, and the top bar's
	 * end goes to PlayerFadeOutListener. Heights are read at call time, so a bar not yet laid out
	 * has height 0 and does not visibly move.
	 */
	final void hideBars()
	{
		
		
		TranslateAnimation bottomTranslate = new TranslateAnimation(0,0,0,bottomBar.getHeight());
		bottomTranslate.setDuration(animDuration);
		bottomTranslate.setAnimationListener(new HideBarAnimationListener(this));
	
		TranslateAnimation topTranslate = new TranslateAnimation(0,0,0,-topBar.getHeight());
		topTranslate.setDuration(animDuration);
		topTranslate.setAnimationListener(new PlayerFadeOutListener(this));
		
		
		bottomBar.startAnimation(bottomTranslate);
		topBar.startAnimation(topTranslate);
		
	}
	/**
	 * Reverses hideBars at twice the speed: each bar starts offset by its height and slides back
	 * to its place over animDuration/2. ShowBarAnimationListener makes the top bar VISIBLE at the
	 * end, and the bottom bar's events go to PlayerAnimationStartEndListener.
	 */
	final void showBars()
	{
		
		
		TranslateAnimation bottomTranslate = new TranslateAnimation(0,0,bottomBar.getHeight(),0);
		bottomTranslate.setDuration(animDuration/2);
		bottomTranslate.setAnimationListener(new PlayerAnimationStartEndListener(this));
	
		TranslateAnimation topTranslate = new TranslateAnimation(0,0,-topBar.getHeight(),0);
		topTranslate.setDuration(animDuration/2);
		topTranslate.setAnimationListener(new ShowBarAnimationListener(this));
		
		
		bottomBar.startAnimation(bottomTranslate);
		topBar.startAnimation(topTranslate);
		
	}
	/**
	 * The shared VideoReader instance. PlayerHandler reads frameCount, frame times and the
	 * duration from it.
	 */
	VideoReader reader;
	SeekBar seekBar;
	VideoPlayer player;
	TextView timeText;
	private View playerView;
	private int maxSize;
	private int minSize;
	Button playButton;
	private Button stopButton;
	private Button scaleButton;
	private Button backButton;
	/**
	 * A PlayerHandler that applies the player's messages to this activity's window and controls.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		animating = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		maxSize = Math.max(display.getWidth(), display.getHeight());
		minSize = Math.min(display.getWidth(), display.getHeight());
		
		// uri keeps "error" when the intent has no extras, and that value makes onCreate call
		// finish.
		String uri = "error";

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			uri = extras.getString("uri");

		}

		if (uri.equalsIgnoreCase("error")) {

			Log.i("vid", "movie does not exist ->return");
			finish();
		}

		handler = new PlayerHandler(this);
	
		// The player gets the movie uri, the handler to report through and the display sizes.
		// prepare runs before player.state is checked below.
		player = new VideoPlayer(uri, handler,this,maxSize,minSize);

		player.prepare();

		// Fetched after prepare and kept for PlayerHandler's progress updates.
		reader = VideoReader.getInstance();
		// STATE_ERROR means the movie could not be prepared
		if (player.state != VideoPlayer.STATE_ERROR) {

		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	
		playerView = factory.inflate(R.layout.player, null);
		bottomBar = playerView.findViewById(R.id.bottom_bar);
		topBar = playerView.findViewById(R.id.top_bar);
		scaleButton = ((Button) playerView.findViewById(R.id.scaleScreenButton));
		// Sets the icon from the player's current scale mode. onResume sets it again after it
		// loads the stored mode.
		updateScaleButton();
		scaleButton.setOnClickListener(new ScaleClickListener(this));

		backButton = ((Button) playerView.findViewById(R.id.backButton));
		backButton.setBackgroundResource(R.drawable.player_back);
		backButton.setOnClickListener(new BackClickListener(this));

		stopButton = ((Button) playerView.findViewById(R.id.stopButton));
		stopButton.setBackgroundResource(R.drawable.player_stop);
		stopButton.setOnClickListener(new StopClickListener(this));

		playButton = ((Button) playerView.findViewById(R.id.playButton));
		playButton.setBackgroundResource(R.drawable.player_play);
		playButton.setOnClickListener(new PlayClickListener(this));

		seekBar = (SeekBar) playerView.findViewById(R.id.seekbarPlayer);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		timeText = ((TextView) playerView
				.findViewById(R.id.timeTextView));

		player.showCurrentFrame();
		player.notifyProgress();

		// The player's own view becomes the content, and playerView is added over it to fill the
		// parent, so the bars lie on top of the video.
		setContentView(player.view);
		this.addContentView(playerView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		else
		{
			// Nothing can be shown, so the screen closes as it does without a movie.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A movie that could not be prepared has no views for the progress the reset sends.
		if (player.state != VideoPlayer.STATE_ERROR) player.reset();
		Log.i("vid", "Player onDestroy");
		// Clears the keep-screen-on flag that PlayerHandler adds on message 1.
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Saves player.scaleMode under "scale" in "PLAYER1.5" so that the next onResume restores the
	 * same scale mode.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("vid", "Player onPause");
		// Persist the current scale mode
		SharedPreferences sharedData = getSharedPreferences(
				"PLAYER1.5", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedDataEditor = sharedData.edit();
		sharedDataEditor.putInt("scale", player.scaleMode);

		// Commit changes
		sharedDataEditor.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences
		SharedPreferences sharedPrefs = getSharedPreferences(
				"PLAYER1.5", Context.MODE_PRIVATE);
		// Falls back to scale mode 0 when nothing is stored. The mode is assigned and applied
		// through setScaleMode before the icon is refreshed.
		player.scaleMode = sharedPrefs.getInt("scale", 0);
		player.setScaleMode(player.scaleMode);
		updateScaleButton();
		Log.i("vid", "Player onPause");

	}

	@Override
	public boolean onTouchEvent(MotionEvent mevent) {
		// Each touch toggles the bars unless a slide is running. An INVISIBLE bottom bar counts as
		// hidden, so the bars slide in; otherwise they slide out. The event is passed to the
		// superclass either way.
		if(!animating)
			if(bottomBar.getVisibility()==View.INVISIBLE)
			{
			showBars();
			}
			else
			{
				hideBars();
			}
		return super.onTouchEvent(mevent);
	}





}
