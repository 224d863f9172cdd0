/*
 * Adapter for the left-hand channel menu. Each row shows a channel's icon and name, and the row at
 * mLastSelectedIndex is drawn in the selected colour. Row widgets are cached in a ViewHolder
 * stored in the view's tag. Colours are reapplied on every bind because recycled rows carry the
 * previous row's colour.
 */
package com.galbemex.dingsheng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.dingsheng.bean.ChannelBean;
import com.ziso.dsnews.R;

import java.util.List;

/**
 * @Description: 左侧主页类型ListView的数据源适配器
 */

@SuppressLint("ResourceAsColor")
public class ChannelAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChannelBean> mDataList;
	/**
	 * Starts at 0, so the first channel is highlighted until another is chosen.
	 */
	private int mLastSelectedIndex = 0;
	private LayoutInflater mInflater;

	public ChannelAdapter(List<ChannelBean> dataList, Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.mDataList = dataList;
		this.mContext = context;
	}

	public int getLastSelectedIndex() {
		return mLastSelectedIndex;
	}

	public void setLastSelectedIndex(int mLastSelectedIndex) {
		this.mLastSelectedIndex = mLastSelectedIndex;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell channels apart.
		return 0;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		// 一个item的UI构造，实现了对ListView的缓存view
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_left_list, null);
			holder = new ViewHolder();
			holder.image = ((ImageView) convertView
					.findViewById(R.id.item_left_image));
			holder.text = ((TextView) convertView
					.findViewById(R.id.item_left_text));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.image.setImageResource(mDataList.get(position).getImgResId());
		holder.text.setText(mDataList.get(position).getName());

		// Both branches must run, since a recycled view may still show the selected colour.
		if (mLastSelectedIndex == position) {
			updateColor(convertView, position, true);
		} else {
			updateColor(convertView, position, false);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView text;
		public ImageView image;
	}

	/**
	 * 根据是否选择改变左侧文字颜色.
	 * 
	 * @param convertView
	 *            : 跟随列表项的布局
	 * @param position
	 *            :列表项的所在位置
	 * @param selected
	 *            :列表项是否为选择状态
	 */
	public void updateColor(View convertView, int position, boolean selected) {
		// Looks the text view up again instead of using the holder, so it works on any row layout
		// that contains item_left_text.
		Resources rs = mContext.getResources();
		TextView item_left_text = (TextView) convertView
				.findViewById(R.id.item_left_text);
		if (selected) {
			item_left_text.setTextColor(rs
					.getColor(R.color.menu_left_list_selected));
			// Selecting through this method also moves the stored index, so the next getView pass
			// highlights only this row.
			mLastSelectedIndex = position;
		} else {
			item_left_text.setTextColor(rs
					.getColor(R.color.menu_left_list_normal));
		}

	}

}
