/*
 * Updates the video quality preference's summary when its value changes, using the new value as an
 * index into that preference's entry labels. For example, value "0" selects the first label.
 */
package com.ralvovex.videocamillusionpro;

import android.preference.Preference;

final class MaskPreferenceChangeListener
		implements Preference.OnPreferenceChangeListener
{
    private SettingsActivity activity;

    MaskPreferenceChangeListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        int index = Integer.parseInt((String) newValue);
        String summary = activity.videoQuality.getEntries()[index]
                .toString();
        activity.videoQuality.setSummary(summary);
        // Returning true lets the preference store the new value.
        return true;
    }
}
