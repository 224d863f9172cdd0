package com.galbemex.project.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in their own "config" preferences file.
 */
public class ConfigBean {
	private SharedPreferences mConfig;

	public ConfigBean(Context ctx) {
		mConfig = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public boolean getMoon() {
		return mConfig.getBoolean("moon", false);
	}

	/**
	 * @return the text size level, 0 (small) to 3 (largest); 1 until one is chosen
	 */
	public int getFrontSize() {
		return mConfig.getInt("frontsize", 1);
	}

	public void setFrontSize(int size) {
		mConfig.edit().putInt("frontsize", size).commit();
	}

	public boolean getIsPush() {
		return mConfig.getBoolean("ispush", true);
	}

	public void setIsPush(boolean isPush) {
		mConfig.edit().putBoolean("ispush", isPush).commit();
	}

	/**
	 * @return the push_time of the last push shown, "" before the first
	 */
	public String getPushTime() {
		return mConfig.getString("pushtime", "");
	}

	public void setPushTime(String time) {
		mConfig.edit().putString("pushtime", time).commit();
	}
}
