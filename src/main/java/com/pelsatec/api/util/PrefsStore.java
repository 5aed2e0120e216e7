/*
 * Wraps the private "casaunbe_sdk" shared preferences. Each putString commits its value at once,
 * and getString returns null for keys never stored.
 */
package com.pelsatec.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore
{

	/**
	 * Static, so every instance uses the preferences of whichever context the most recent
	 * constructor received.
	 */
	private static SharedPreferences preferences;
	static SharedPreferences.Editor editor;

	public PrefsStore(Context context)
	{
		preferences = context.getSharedPreferences("casaunbe_sdk", 0);
		editor = preferences.edit();
	}

	public String getString(String key)
	{
		return preferences.getString(key, null);
	}

	public void putString(String key, String value)
	{
		editor.putString(key, value);
		editor.commit();
	}

}
