/*
 * Updates the primary resolution preference's summary to the label in the activity's
 * primaryEntries at the chosen index.
 */
package com.ralvovex.videocamillusionpro;

import android.preference.Preference;

final class FilterPreferenceChangeListener
		implements Preference.OnPreferenceChangeListener
{
	private SettingsActivity activity;

    FilterPreferenceChangeListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The new value arrives as a decimal string, and a non-numeric one throws
        // NumberFormatException.
        int index = Integer.parseInt((String) newValue);
        String summary = activity.primaryEntries[index];
        activity.primaryResolution.setSummary(summary);
        return true;
    }
}
