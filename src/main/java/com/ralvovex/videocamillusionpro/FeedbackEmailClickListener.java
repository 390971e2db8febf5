/*
 * Opens a chooser of email apps for feedback. The recipient comes from a string resource, and the
 * subject joins the app name with the activity's versionName.
 */
package com.ralvovex.videocamillusionpro;

import android.content.Intent;
import android.preference.Preference;

final class FeedbackEmailClickListener
		implements Preference.OnPreferenceClickListener
{
	private SettingsActivity activity;

    FeedbackEmailClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent("android.intent.action.SEND");
        // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
        // one-element array.
        intent.putExtra("android.intent.extra.EMAIL",
                new String[] { activity
                        .getString(R.string.config_feedback_summary) });
        intent.putExtra("android.intent.extra.SUBJECT", activity
                .getString(R.string.app_name)
                + " " + activity.versionName);
        intent.setType("message/rfc822");
        activity
                .startActivity(Intent.createChooser(intent, activity
                        .getString(R.string.config_feedback_choose_email)));
        return true;
    }
}
