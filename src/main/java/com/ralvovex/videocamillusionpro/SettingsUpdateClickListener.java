/*
 * A click starts a background thread running DeleteThumbRunnable, unless the activity's deleting
 * flag is set. Returning false reports the click as not handled.
 */
package com.ralvovex.videocamillusionpro;

import android.preference.Preference;

final class SettingsUpdateClickListener
		implements Preference.OnPreferenceClickListener
{
    final SettingsActivity activity;

    SettingsUpdateClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        if (!activity.deleting) {
            new Thread(new DeleteThumbRunnable(this)).start();
        }
        return false;
    }
}
