/*
 * Starts the player activity for the recorder's current file. The "uri" extra carries the full
 * path, built from external storage, the Videocamillusion folder and the recorder's fileName.
 */
package com.ralvovex.videocamillusionpro;

import android.content.Intent;
import android.view.View;

import com.ralvovex.camera2.MediaUtils;
import com.ralvovex.recorder.MovieRecorder;

final class PlayerLaunchClickListener implements View.OnClickListener
{
    private VideoillusionActivity activity;

    PlayerLaunchClickListener(VideoillusionActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), PlayerActivity.class);
        intent.putExtra("uri", MediaUtils.getExternalStoragePath() + "/Videocamillusion/" +
                MovieRecorder.getInstance().fileName);
        activity.startActivity(intent);
    }
}
