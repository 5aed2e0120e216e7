/*
 * Stores boolean flags in the private preferences file "casaunbe". The preferences and editor are
 * static fields that each constructor reassigns, so all instances share them. putFlag commits
 * synchronously.
 */
package com.pelsatec.smarthome.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
	private static SharedPreferences sharedPreferences;
	static SharedPreferences.Editor editor;
	public PrefsStore(Context mContext) {
		sharedPreferences = mContext.getSharedPreferences("casaunbe",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	public void putFlag(String key, boolean data) {
		editor.putBoolean(key, data);
		editor.commit();
	}
	public boolean getFlag(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}
}
