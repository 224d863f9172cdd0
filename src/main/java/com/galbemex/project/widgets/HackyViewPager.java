package com.galbemex.project.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager of a picture article, made in code.
 */
public class HackyViewPager extends ViewPager {
	public HackyViewPager(Context context) {
		super(context);
	}
}
