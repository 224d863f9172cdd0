package com.galbemex.project.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Post-processor for loaded images; they are shown as they come.
 */
public class SyBitmapProcessor implements BitmapProcessor {
	@Override
	public Bitmap process(Bitmap bitmap) {
		return bitmap;
	}
}
