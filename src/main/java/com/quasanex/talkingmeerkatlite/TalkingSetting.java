package com.quasanex.talkingmeerkatlite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows one preference screen built from the tree_prefs XML resource.
 */
public class TalkingSetting extends PreferenceActivity{
	@Override
	public void onCreate(Bundle savedInstancesState){
		super.onCreate(savedInstancesState);
		
		addPreferencesFromResource(R.xml.tree_prefs);
	}
}
