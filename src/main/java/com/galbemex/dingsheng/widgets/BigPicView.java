package com.galbemex.dingsheng.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galbemex.dingsheng.bean.NewsBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ziso.dsnews.R;

import java.util.List;

/**
 * The slide header of the headline list: one slide per bean, showing its image and title, turning
 * every few seconds. A slide carries its bean as tag and opens it through the given listener.
 */
public class BigPicView {
	private Context mContext;
	private List<NewsBean> mList;
	private View.OnClickListener mClick;

	public BigPicView(Context context, List<NewsBean> list, View.OnClickListener click) {
		mContext = context;
		mList = list;
		mClick = click;
	}

	public View InitbigPic() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewFlipper flipper = (ViewFlipper) inflater.inflate(R.layout.big_pic, null);
		for (NewsBean bean : mList) {
			View slide = inflater.inflate(R.layout.item_big_pic, flipper, false);
			ImageLoader.getInstance().displayImage(bean.getImage(),
					(ImageView) slide.findViewById(R.id.item_big_pic_image));
			((TextView) slide.findViewById(R.id.item_big_pic_title)).setText(bean.getTitle());
			slide.setTag(bean);
			slide.setOnClickListener(mClick);
			flipper.addView(slide);
		}
		flipper.startFlipping();
		return flipper;
	}
}
