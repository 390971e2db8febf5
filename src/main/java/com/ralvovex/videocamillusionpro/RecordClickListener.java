/*
 * A tap only asks the activity to lower its speed, and no recording is started or stopped here.
 */
package com.ralvovex.videocamillusionpro;

import android.view.View;

final class RecordClickListener implements View.OnClickListener
{
    private VideoillusionActivity activity;

    RecordClickListener(VideoillusionActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.decreaseSpeed();
    }
}
