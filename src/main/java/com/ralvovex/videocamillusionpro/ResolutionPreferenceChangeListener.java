/*
 * Updates the secondary resolution preference's summary to the label in secondaryEntries at the
 * chosen index. For example, value "2" selects the third entry.
 */
package com.ralvovex.videocamillusionpro;

import android.preference.Preference;

final class ResolutionPreferenceChangeListener
		implements Preference.OnPreferenceChangeListener
{
	private SettingsActivity activity;

	ResolutionPreferenceChangeListener(
            SettingsActivity activity)
	{
        this.activity = activity;
    }

	public final boolean onPreferenceChange(
            Preference preference, Object newValue)
    {
        int index = Integer.parseInt((String) newValue);
        String summary = activity.secondaryEntries[index];
        activity.secondaryResolution.setSummary(summary);
        // Returning true lets the preference store the new value.
        return true;
    }
}
