package com.galbemex.project.adapter;

import android.widget.BaseAdapter;

/**
 * List adapter that knows whether night mode is on.
 */
public abstract class SyNightModeBaseAdapter extends BaseAdapter {
	protected boolean mNight;
}
