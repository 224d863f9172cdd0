package com.galbemex.project.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling body of an article.
 */
public class ScrollBar extends ScrollView {
	public ScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
