/*
 * Adapter for picture news. Each cell shows an image and a title, and the title is drawn in the
 * read-mark colour once the item has been read. The constructor sets up the image-loading
 * placeholders, the night-mode flag and a first-display fade listener. It also measures the screen
 * and keeps the shorter side in mScreenWidht.
 */
package com.galbemex.dingsheng.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.bean.UserBean;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.project.adapter.SyNightModeBaseAdapter;
import com.ziso.dsnews.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsPicAdapter extends SyNightModeBaseAdapter {
	private LayoutInflater mInflater;
	private List<NewsBean> mItemList;
	private AnimateFirstDisplayListener mAnim;
	/**
	 * The shorter screen side in pixels; for example, a 1080×1920 display gives 1080.
	 */
	private int mScreenWidht;
	private int mFontColor;
	private boolean mIsFull;

	private Context mContext;

	private View.OnClickListener mClick;
	private DisplayImageOptions options;
	private UserBean mUser;

	public NewsPicAdapter(Context context, List<NewsBean> list,
			View.OnClickListener click) {
		mInflater = LayoutInflater.from(context);
		mItemList = list;
		mClick = click;
		mContext = context;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.img_loading)
				.showImageOnFail(R.drawable.img_loading).cacheInMemory()
				.cacheOnDisc().build();
		mUser = new UserBean(context);
		mNight = mUser.getMoon();
		mAnim = new AnimateFirstDisplayListener();
		// The context must be an Activity, or the cast throws ClassCastException.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		// 取屏幕较短的一边
		mScreenWidht = height;
		// Comparing the two sides makes the value the same in portrait and in landscape.
		if (width < height) {
			mScreenWidht = width;
		}

	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must look items up in the list they
		// supplied.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PicItemView listItemView;

		// The bean is fetched first, and the position must lie within the list, or get throws.
		NewsBean bean = mItemList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_news_pic, null);
			listItemView = new PicItemView();
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.item_pic_image);
			listItemView.text = (TextView) convertView
					.findViewById(R.id.item_pic_text);
			convertView.setTag(listItemView);
		} else {
			listItemView = (PicItemView) convertView.getTag();
		}

		// 设置文件字体的颜色要根据当前状态，这样滑动时才不会乱

		ImageLoader.getInstance().displayImage(bean.getImage(),
				listItemView.image, options, mAnim);
		listItemView.text.setText(bean.getTitle());
		if (bean.getLoadstate() != NewsServer.LoadState_NULL) {
			listItemView.text.setTextColor(mInflater.getContext().getResources().getColor(R.color.main_list_item_read_mark));
		} else {
			listItemView.text.setTextColor(mInflater.getContext().getResources().getColor(R.color.main_list_item_title));
		}
		// Tagging the title with its bean lets code holding only the cell's views recover the item
		// shown.
		listItemView.text.setTag(bean);
		return convertView;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This static list is separate from NewsListAdapter's. An image already faded in there
		 * still fades in the first time it appears here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 50);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Holds a cell's two views so that recycled cells skip the findViewById lookups.
	 */
	class PicItemView { // 自定义控件集合
		public ImageView image;
		public TextView text;
	}
}
