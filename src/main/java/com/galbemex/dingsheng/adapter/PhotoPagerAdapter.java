/*
 * Backs a ViewPager with one ImageView per URL in the array. instantiateItem builds a fit-centered
 * view, starts the shared ImageLoader on it, adds it at full size and returns it as the page key.
 * isViewFromObject compares that key by identity, and destroyItem removes it. The array's length
 * is the page count.
 */
package com.galbemex.dingsheng.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One pager page per picture URL.
 */
public class PhotoPagerAdapter extends PagerAdapter {
	private Context mContext;
	private String[] mUrls;

	public PhotoPagerAdapter(Context context, String[] urls) {
		mContext = context;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		return mUrls.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(mUrls[position], image);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works here only because instantiateItem returns the view itself as the page
		// object.
		return view == object;
	}
}
