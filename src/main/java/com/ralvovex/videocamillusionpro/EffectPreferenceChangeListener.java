/*
 * Updates the audio quality preference's summary when its value changes, using the new value as an
 * index into that preference's entry labels. For example, value "1" selects the second label.
 */
package com.ralvovex.videocamillusionpro;

import android.preference.Preference;

final class EffectPreferenceChangeListener
		implements Preference.OnPreferenceChangeListener
{
    private SettingsActivity activity;

    EffectPreferenceChangeListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        int index = Integer.parseInt((String) newValue);
        String summary = activity.audioQuality.getEntries()[index]
                .toString();
        activity.audioQuality.setSummary(summary);
        // Returning true lets the preference store the new value.
        return true;
    }
}
