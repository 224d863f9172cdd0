/*
 * Binds a list of news beans to rows and can place a caller-supplied header view at position 0.
 * When that header is present, every data index shifts down by one. Each row shows a title and a
 * description with leading indentation trimmed, plus an optional thumbnail loaded through
 * Universal Image Loader, which fades in the first time a URL appears. Already-read items are
 * drawn in the read-mark colour. The night-mode flag is read from UserBean into the base class's
 * mNight.
 */
package com.galbemex.dingsheng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class NewsListAdapter extends SyNightModeBaseAdapter {
	private LayoutInflater mInflater;
	private List<NewsBean> mItemList;
	private AnimateFirstDisplayListener mAnim;
	private boolean mFlag;
	private View mView;
	/**
	 * Holds 1 when the header occupies position 0 and the row is a data row, otherwise 0. It is
	 * subtracted to get the list index.
	 */
	private int offset;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	private Context mContext;

	private View.OnClickListener mClick;
	private DisplayImageOptions options;

	public NewsListAdapter(Context context, List<NewsBean> list,
			View top_slide, View.OnClickListener click) {
		this.mInflater = LayoutInflater.from(context);
		mItemList = list;
		mView = top_slide;
		mContext = context;
		offset = 0;
		mClick = click;
		mAnim = new AnimateFirstDisplayListener();
		UserBean user = new UserBean(context);
		mNight = user.getMoon();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.img_loading)
				.showImageOnFail(R.drawable.img_loading).cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		// The header adds one extra row; for example, 10 items with a header give a count of 11.
		return mView != null ? mItemList.size()+1 : mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position 0 always reports type 0, even without a header, so the recycler never hands the
	 * header view to a news row.
	 */
	public int getItemViewType(int position) {
		super.getItemViewType(position);
		if (position == 0) {
			return 0;
		}else{
			return 1;
		}
	}

	public int getViewTypeCount() {
		return 2;
	}
	public void setFlag(boolean b){
		mFlag = b ;
	}
	public View getView(int position, View converView, ViewGroup parent) {
		NewsItemView listItemView;
		// A recycled header view is returned unchanged; only a new one is replaced by the supplied
		// header.
		if (position == 0&&mView!= null) {
			if (converView == null) {
				converView = mView;
			}
		} else {
			if (converView == null) {
				converView = mInflater.inflate(R.layout.item_list_news, null);
				listItemView = new NewsItemView();
				listItemView.title = (TextView) converView
						.findViewById(R.id.item_list_news_title);
				listItemView.desc = (TextView) converView
						.findViewById(R.id.item_list_news_desc);
				listItemView.image = (ImageView) converView
						.findViewById(R.id.item_list_news_image);
				converView.setTag(listItemView);
			}
				// Binds only views that carry a tag, which every freshly inflated row receives.
				if(converView.getTag() != null){
					listItemView = (NewsItemView) converView.getTag();
					// Worked example: with a header, position 3 reads mItemList index 2; without
					// one, position 3 reads index 3.
					if (position != 0 && mView != null) {
						offset = 1;
					} else {
						offset = 0;
					}
					NewsBean bean = mItemList.get(position - offset);
					listItemView.title.setText(bean.getTitle());
					if (!TextUtils.isEmpty(bean.getDescription())) {
						listItemView.desc.setText(bean.getDescription().replaceFirst("^\\s*(　　)*",""));
					}else{
						listItemView.desc.setText("");
					}
					// Any load state other than LoadState_NULL counts as read, and both texts are
					// dimmed.
					if (bean.getLoadstate() != NewsServer.LoadState_NULL) {
						listItemView.title.setTextColor(mInflater.getContext()
								.getResources()
								.getColor(R.color.main_list_item_read_mark));
						listItemView.desc.setTextColor(mInflater.getContext()
								.getResources()
								.getColor(R.color.main_list_item_read_mark));
					} else {
						listItemView.title.setTextColor(mInflater.getContext()
								.getResources()
								.getColor(R.color.main_list_item_title));
						listItemView.desc
								.setTextColor(mInflater.getContext()
										.getResources()
										.getColor(
												R.color.main_list_item_description));
					}
					String imgurl = bean.getImage();
					// Visibility is set in both branches because a recycled row may have had its
					// image hidden.
					if (TextUtils.isEmpty(imgurl)) {
						listItemView.image.setVisibility(View.GONE);
					} else {
						listItemView.image.setVisibility(View.VISIBLE);
						mImageLoader.displayImage(bean.getImage(), listItemView.image,options,mAnim);
					}
					// Tagging the title with its bean lets code holding only the row's views
					// recover the item shown.
					listItemView.title.setTag(bean);
					converView.setTag(listItemView);
				}
				}
		return converView;
	}

	public class NewsItemView {
		TextView title;
		TextView desc;
		ImageView image;
		RelativeLayout bg;

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every adapter instance and remembers each URL already faded
		 * in. It grows by one entry per distinct URL and is synchronized because load callbacks
		 * may arrive from other threads.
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
					// Fades the bitmap in over 50 ms, but only on its first completed load.
					FadeInBitmapDisplayer.animate(imageView, 50);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
