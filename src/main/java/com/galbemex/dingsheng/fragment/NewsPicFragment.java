/*
 * Shows one channel's items in a pull-to-refresh grid, loading first from a local store and then
 * from the network. ChangeChannel binds a NewsAction to the channel and reads its stored list.
 * Each load, from the store or over HTTP, is posted through sendListMessage, and
 * processHandlerMessage then updates the views. A full load replaces mDataList, and a page load
 * appends to it; mDataAidSet removes duplicate aids in both cases. mIsDBInit marks a result that
 * came from the store, so an empty stored list triggers a page-1 download and stale stored data
 * triggers an automatic refresh.
 */
package com.galbemex.dingsheng.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galbemex.dingsheng.action.NewsAction;
import com.galbemex.dingsheng.adapter.NewsListAdapter;
import com.galbemex.dingsheng.adapter.NewsPicAdapter;
import com.galbemex.dingsheng.bean.ChannelBean;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.dingsheng.ui.ArticlesActivity;
import com.galbemex.dingsheng.ui.PicActivity;
import com.galbemex.dingsheng.ui.SettingActivity;
import com.galbemex.dingsheng.util.JUrl;
import com.galbemex.dingsheng.widgets.BigPicView;
import com.galbemex.project.ui.SyUiFragment;
import com.galbemex.project.util.HttpUtil;
import com.galbemex.project.util.SyUtils;
import com.ziso.dsnews.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")

public class NewsPicFragment extends SyUiFragment{


	private ImageButton mTopMenuButton;
	private ImageButton mTopSettingButton;
	private TextView mTopTextView;
	private ProgressBar mWait;
	private TextView mWaitText;
	private ImageView mTouchRefrush;
	/**
	 * One grid serves all channel types; each full load builds and attaches a new adapter for the
	 * channel's type.
	 */
	private PullToRefreshGridView mPullListView;
	/**
	 * Items on screen, with no two sharing an aid. Adapters are built over this same list, so
	 * changing it and then calling notifyDataSetChanged updates the grid.
	 */
	private List<NewsBean> mDataList;
	/**
	 * Aids already in mDataList. Full loads clear it, but page appends keep it, so a later page
	 * cannot add an item that is already shown.
	 */
	private HashSet<Integer> mDataAidSet;
	/**
	 * Holds up to five items with images, taken out of mDataList for the big-picture header.
	 */
	private List<NewsBean> mTopicList;
	private NewsServer mNewsServer;
	private BaseAdapter mAdapter;
	private Activity mContext;
	private ChannelBean mChannelBean;
	/**
	 * Header built from mTopicList; it is reset to null at the start of each big-picture load.
	 */
	private View mTopicBigView;
	private String mLastUpdateTime;
	private NewsAction mAction;
	/**
	 * Set to 1 on a channel change or refresh, and to the channel's page after a full page is
	 * appended; requests read the page from mChannelBean.
	 */
	private int mCurrentPage;
	/**
	 * True while the result being handled came from the local store. For an empty result it
	 * selects a network fetch instead of a failure message, and for stored data it allows the
	 * staleness check; each full-load handler clears it once used.
	 */
	private boolean mIsDBInit;
	
	
	
	private View mView;
	private LayoutInflater mInflater;

	/**
	 * Message codes for the handler: codes 1 to 3 replace the list using the renderer for channel
	 * type 0, 1 or 2, and code 5 appends a page.
	 */
	static final int INIT_NEWSDATA_UI = 1;
	static final int INIT_PICDATA_UI = 2;
	static final int INIT_BIGDATAT_UI = 3;
	static final int ADD_MORE_DATA_UI = 5;

	public void SetChannelBean(ChannelBean argChannelBean){
		mChannelBean = argChannelBean;
	}

	/**
	 * Puts the channel in the arguments so a recreated fragment can recover it in onCreate, and
	 * also sets the field directly.
	 */
	public static NewsPicFragment create(ChannelBean argChannelBean) {
		NewsPicFragment myPageFrament = new NewsPicFragment();
		Bundle args = new Bundle();
		args.putSerializable("channel", argChannelBean);
		myPageFrament.setArguments(args);
		myPageFrament.SetChannelBean(argChannelBean);
		
		return myPageFrament;
	}
	
	private View.OnClickListener mOnMenuClickListener;
	public void setOnMenuClickListener(View.OnClickListener listener) {
		mOnMenuClickListener = listener;
	}
	
	// 0: loading, 1/2: list shown, 3: failed (tap to refresh)
	public void ChangeLoadState(int flag){
		switch(flag) {
		case 0:
			mWait.setVisibility(View.VISIBLE);
			mWaitText.setVisibility(View.VISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mPullListView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mWait.setVisibility(View.INVISIBLE);
			mWaitText.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mPullListView.setVisibility(View.VISIBLE);
			break;
		case 2:
			mWait.setVisibility(View.INVISIBLE);
			mWaitText.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mPullListView.setVisibility(View.VISIBLE);
			break;
		case 3:
			mWait.setVisibility(View.INVISIBLE);
			mWaitText.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.VISIBLE);
			mPullListView.setVisibility(View.INVISIBLE);
			break;
		}
		
	}
	/**
	 * Returns true when no update time is stored, or when SyUtils.daysOfTwo reports more than zero
	 * days between that time and now. A string that does not match the pattern leaves lasttime
	 * null, so the result is false.
	 */
	protected boolean isFristRun(String updatetime) {
		boolean isfrist = false;
		if (updatetime == null || updatetime.equals("")) {
			isfrist = true;
		} else {
			Date lasttime=null;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				lasttime = sdf.parse(updatetime);
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
			if(lasttime!=null){
				Date currentTime = new Date();
				int daycount = SyUtils.daysOfTwo(lasttime ,currentTime);
				if(daycount>0){
					isfrist = true;
				}
			}
	
		}

		return isfrist;
	}
	
	/**
	 * Resets the channel to page 1 and rebuilds the action for it. getNewsListByDB then sets
	 * mIsDBInit to true again, so the resulting message is handled as a store load.
	 */
	public void ChangeChannel(ChannelBean changebean){
		mChannelBean = changebean;
		mIsDBInit = false;
		mChannelBean.setPage(1);
		mCurrentPage = mChannelBean.getPage();
		// A new NewsAction is needed so that store reads and writes go to the new channel.
		mAction = new NewsAction(mContext,mChannelBean,"");
		getNewsListByDB();
	}
	
	
	/**
	 * Loads the next page after the last shown item. Example: the last item has page 2, so page 3
	 * is read from the store, and if none is stored, page 3 is fetched over HTTP. Assumes
	 * mDataList is not empty.
	 */
	private void getNextNewsByDB(){
		mIsDBInit = true;
		int size = mDataList.size();
		int page = mDataList.get(size - 1).getPage()+1;
		List<NewsBean> list = mAction.getNextNewsList(page);
		if (list != null && list.size() > 0) {
			sendListMessage(ADD_MORE_DATA_UI, list);
		} else {
			getListByHttp(page);
		}
	}
	/**
	 * Sends the stored list with the message code for the channel type; a type other than 0, 1 or
	 * 2 sends nothing.
	 */
	private void getNewsListByDB() {
		mIsDBInit = true;
		List<NewsBean> list = mAction.getOldList();
		// channel type: 0 news, 1 pictures, 2 big-picture news
		switch (mChannelBean.getType()) {
		case 0:
			sendListMessage(INIT_NEWSDATA_UI, list);
			break;
		case 1:
			sendListMessage(INIT_PICDATA_UI, list);
			break;
		case 2:
			sendListMessage(INIT_BIGDATAT_UI, list);
			break;
		}
	}

	
	/**
	 * Restarts from the first page, used by pull-down and tap-to-refresh.
	 */
	private void getListByHttp(){
		mCurrentPage = 1;
		getListByHttp(1);
	}
	private void getListByHttp(int page) {
		// The page must be set first because the URL builder and the success handlers read it from
		// mChannelBean.
		mChannelBean.setPage(page);
		switch (mChannelBean.getType()) {
		case 0:
			getNewsListByHttp();
			break;
		case 1:
			getPicListByHttp();
			break;
		case 2:
			getBigNewsListByHttp();
			break;
		}
		
	}


	
	/**
	 * Stops the refresh spinner and shows a toast that depends on connectivity. Only a failed
	 * first page with nothing on screen switches to the tap-to-refresh state, so a failed later
	 * page leaves the current list visible.
	 */
	private void handleHttpFailure() {
		mPullListView.onRefreshComplete();
		if (SyUtils.IsHaveInternet(mContext) == 0) {
			showToast("加载失败，请检查网络");
			if(mChannelBean.getPage() <= 1 && mDataList.size() <= 0){
				ChangeLoadState(3);
			}
		} else {
			showToast("加载失败，服务器故障");
			if(mChannelBean.getPage() <= 1 && mDataList.size() <= 0){
				ChangeLoadState(3);
			}
		}
	}
	
	
	
	
	
	/**
	 * Fetches the current page and parses its "item" array into NewsBeans with Gson. The beans are
	 * saved to the store under that page, and the result is posted as an append for later pages or
	 * as a news-list reload for page 1.
	 */
	private void getNewsListByHttp(){
		
				HttpUtil.get(JUrl.getChannelUrl(mChannelBean.getClassId(),mChannelBean.getPage()), null,				new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Log.e("dingsheng", "newslisthttp onFailure");

					handleHttpFailure();
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.i("dingsheng", "newslisthttp onSuccess");

					try {
						//处理 JSON 文件
						JSONArray arr = response.getJSONArray("item");
	
						Gson gson = new Gson();
						List<NewsBean> list = gson.fromJson(arr.toString(),
								new TypeToken<List<NewsBean>>() {
								}.getType());
						
						
						// Stored pages are cleared on a page-1 fetch, so older pages do not mix
						// with the fresh first page.
						if(mChannelBean.getPage() == 1){
							mAction.deletePage();
						}
						mAction.AddNewsListToDB(list,mChannelBean.getPage());
						if(list != null){
							mAction.SetPartTime(SyUtils.getCurDate());
						}
						if(mChannelBean.getPage() > 1){
							sendListMessage(ADD_MORE_DATA_UI, list);
						}else{
							sendListMessage(INIT_NEWSDATA_UI, list);
						}
					} catch (Exception e) {
						e.printStackTrace();
						List<NewsBean> list = new ArrayList<NewsBean>();
						if(mChannelBean.getPage() > 1){
							sendListMessage(ADD_MORE_DATA_UI, list);
						}else{
							sendListMessage(INIT_NEWSDATA_UI, list);
						}
					}
				}

			});
	}
	
	/**
	 * Same flow as the news fetch, but a successful page 1 is posted with the picture-grid code.
	 */
	private void getPicListByHttp(){
		
				HttpUtil.get(JUrl.getChannelUrl(mChannelBean.getClassId(),mChannelBean.getPage()), null,
				new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Log.e("dingsheng", "newslisthttp onFailure");
					handleHttpFailure();
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.i("dingsheng", "newslisthttp onSuccess");

					try {
						//处理 JSON 文件
						JSONArray arr = response.getJSONArray("item");
	
						Gson gson = new Gson();
						List<NewsBean> list = gson.fromJson(arr.toString(),
								new TypeToken<List<NewsBean>>() {
								}.getType());
						if(mChannelBean.getPage() == 1){
							mAction.deletePage();
						}
						mAction.AddNewsListToDB(list,mChannelBean.getPage());
						if(list != null) {
							mAction.SetPartTime(SyUtils.getCurDate());
						}
						if(mChannelBean.getPage() > 1){
							sendListMessage(ADD_MORE_DATA_UI, list);
						}else{
							sendListMessage(INIT_PICDATA_UI, list);
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
						List<NewsBean> list = new ArrayList<NewsBean>();
						if(mChannelBean.getPage() > 1){
							sendListMessage(ADD_MORE_DATA_UI, list);
						}else{
							sendListMessage(INIT_NEWSDATA_UI, list);
						}
					}
										
				}

			});
	}
	
	/**
	 * Same flow as the news fetch, but a successful page 1 is posted with the big-picture code.
	 */
	private void getBigNewsListByHttp(){
		
				HttpUtil.get(JUrl.getChannelUrl(mChannelBean.getClassId(),mChannelBean.getPage()), null,
				new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Log.e("dingsheng", "newslisthttp onFailure");

					handleHttpFailure();
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.i("dingsheng", "newslisthttp onSuccess");

					try {
						//处理 JSON 文件
						JSONArray arr = response.getJSONArray("item");
	
						Gson gson = new Gson();
						List<NewsBean> list = gson.fromJson(arr.toString(),
								new TypeToken<List<NewsBean>>() {
								}.getType());
						
						if(mChannelBean.getPage() == 1){
							mAction.deletePage();
						}
						mAction.AddNewsListToDB(list,mChannelBean.getPage());
						if(list != null){
							mAction.SetPartTime(SyUtils.getCurDate());
						}
						if(mChannelBean.getPage() > 1){
							sendListMessage(ADD_MORE_DATA_UI, list);
						}else{
							sendListMessage(INIT_BIGDATAT_UI, list);
						}
					} catch (Exception e) {
						e.printStackTrace();
						List<NewsBean> list = new ArrayList<NewsBean>();
						if(mChannelBean.getPage() > 1){
							sendListMessage(ADD_MORE_DATA_UI, list);
						}else{
							sendListMessage(INIT_NEWSDATA_UI, list);
						}
					}
				}

			});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saves the channel so onCreate can restore it if the arguments do not hold it.
		outState.putSerializable("channel", mChannelBean);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The channel comes from the field set by create(), then from the arguments, then from the
		// saved state.
		if (mChannelBean == null) {
			mChannelBean = (ChannelBean) getArguments().getSerializable("channel");
		}
	
		if (mChannelBean == null) {
			
			mChannelBean = (ChannelBean) savedInstanceState.getSerializable("channel");
			
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		InitFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;

		// The view is kept in mView so initViews can look up its children.
		mView = inflater.inflate(R.layout.fragment_news_pic, container, false);
		
		return mView;

	}
	@Override
	protected void initViews() {
		mTopMenuButton = (ImageButton) mView.findViewById(R.id.top_menu);
		mTopSettingButton = (ImageButton) mView.findViewById(R.id.top_setting);
		mTopTextView = (TextView) mView.findViewById(R.id.top_text);
		mPullListView = (PullToRefreshGridView) mView
				.findViewById(R.id.news_list);
		mTouchRefrush = (ImageView) mView.findViewById(R.id.touchRefrush);
		mWait = (ProgressBar) mView.findViewById(R.id.wait);
		mWaitText = (TextView) mView.findViewById(R.id.wait_txt);
		
		// Shows the channel name as the title and starts in the loading state until the first
		// message arrives.
		mTopTextView.setText(mChannelBean.getName());
		ChangeLoadState(0);
	}
	@Override
	protected void initDatas() {
		// The lists must exist before ChangeChannel, because the handler messages it triggers
		// write into them.
		mContext = getActivity();
		mNewsServer = NewsServer.getInst(mContext);
		mDataList = new ArrayList<NewsBean>();
		mDataAidSet = new HashSet<Integer>();
		mTopicList = new ArrayList<NewsBean>();
		ChangeChannel(mChannelBean);
		
		
	}
	@Override
	protected void installListeners() {
		mTopMenuButton.setOnClickListener(mOnMenuClickListener);
		mTopSettingButton.setOnClickListener(new SettingOnClickListener());
		mTouchRefrush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tap-to-refresh fetches page 1 over HTTP and shows the loading state again.
				getListByHttp();
				ChangeLoadState(0);
			}
		});

		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bean comes from the tag on the cell's item_pic_text view. A bean in
				// LoadState_NULL is set to state 1 before it is passed to PicActivity.
				NewsBean b = (NewsBean) view.findViewById(R.id.item_pic_text)
						.getTag();
				Intent intent = new Intent();
				if (b != null) {
					if(b.getLoadstate() == NewsServer.LoadState_NULL){
						b.setLoadstate(1);
					}
					intent.putExtra("bean", b);
					intent.setClass(mContext, PicActivity.class);
					startActivityForResult(intent, 0);

				}
			}
		});

		// The library's PauseOnScrollListener keeps loading images while scrolling and pauses
		// during a fling.
		mPullListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down reloads page 1 from the network.
						getListByHttp();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-up tries the store before the network.
						getNextNewsByDB();
					}
				});
		// Paired with uninstallLocalServiceBinder in onDestroy.
		installLocalServiceBinder();
	}
	@Override
	protected void uninstallListeners() {
		
	}

	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Redraws the rows when the fragment becomes visible again, so bean changes made since,
		// such as a changed loadstate, are shown.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		uninstallLocalServiceBinder();
		super.onDestroy();
	}
	
	/**
	 * Routes results to the fragment's handler, so all view changes happen in
	 * processHandlerMessage. arg1 carries the raw list size, which is 0 for null. Nothing is sent
	 * when the fragment has no activity, so late network callbacks are dropped.
	 */
	public void sendListMessage(int what, List<NewsBean> list) {
		int listSize = 0;
		if(list != null){
			listSize = list.size();
		}
		if(getActivity()!= null){
			Message message = getHandler().obtainMessage(what, list);
			message.arg1 = listSize;
			message.sendToTarget();
		}
	}
	
	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		// Replaces the list, skipping repeated aids, and attaches a fresh NewsListAdapter without
		// a header. For a store load that is stale while online, it starts a refresh, which
		// fetches page 1.
		case INIT_NEWSDATA_UI:
			List<NewsBean> list = (List<NewsBean>) msg.obj;
			int listSize = msg.arg1;
			if (list != null && list.size() > 0) {
				
				mDataList.clear();
				mDataAidSet.clear();
				
				for (NewsBean bean : list) {
					int aid = bean.getAid();
					if (!mDataAidSet.contains(aid)) {
						mDataAidSet.add(aid);
						mDataList.add(bean);
					}
				}
				mAdapter = new NewsListAdapter(mContext, mDataList, null,
						new NewsOnClickListener());
				mPullListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mPullListView.onRefreshComplete();
				ChangeLoadState(1);
				// Uses the size before duplicates are removed. Example: 12 items mean the page was
				// short, so the footer is marked full and pull-up loading ends.
				if(listSize < 20){
					mPullListView.setFootLoadFull();
				}
				if (mIsDBInit) {
					if (isFristRun(mAction.getLastUpdateTime()) && SyUtils.IsHaveInternet(mContext) != 0) {
						mPullListView.setRefreshing();
					}
					mIsDBInit = false;
				}
			} else {
				// For an empty result: offline shows a failure, a store load while online fetches
				// page 1, and any other empty result reports a server failure.
				if (SyUtils.IsHaveInternet(mContext) == 0) {
					showToast("加载失败，请检查网络");
					ChangeLoadState(3);
				} else if (mIsDBInit) {
					if (SyUtils.IsHaveInternet(mContext) == 0){
						ChangeLoadState(3);
					}else{
						getListByHttp();
						ChangeLoadState(0);
						
					}
					mIsDBInit = false;
				} else if (SyUtils.IsHaveInternet(mContext) == 0) {
					showToast("加载失败，请检查网络");
					ChangeLoadState(3);
				} else {
					showToast("加载失败，服务器故障");
					ChangeLoadState(3);
				}
			}
			mPullListView.onRefreshComplete();
			break;

		// Same as the news reload, but the items are shown in picture cells through
		// NewsPicAdapter.
		case INIT_PICDATA_UI:
			List<NewsBean> piclist = (List<NewsBean>) msg.obj;
			int picListSize = msg.arg1;
			if (piclist != null && piclist.size() > 0) {
				
				mDataList.clear();
				mDataAidSet.clear();
				
				for (NewsBean bean : piclist) {
					int aid = bean.getAid();
					if (!mDataAidSet.contains(aid)) {
						mDataAidSet.add(aid);
						mDataList.add(bean);
					}
				}
				mAdapter = new NewsPicAdapter(mContext, mDataList,
						new GridImageOnClickListener());
				mPullListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mPullListView.onRefreshComplete();
				ChangeLoadState(1);
				if(picListSize < 20){
					mPullListView.setFootLoadFull();
				}
				if (mIsDBInit) {
					if (isFristRun(mAction.getLastUpdateTime()) && SyUtils.IsHaveInternet(mContext) != 0) {
						mPullListView.setRefreshing();
					}
					mIsDBInit = false;
				}
			}   else {
				if (SyUtils.IsHaveInternet(mContext) == 0) {
					showToast("加载失败，请检查网络");
					ChangeLoadState(3);
				} else if (mIsDBInit) {
					if (SyUtils.IsHaveInternet(mContext) == 0) {
						ChangeLoadState(3);
					}else{
						getListByHttp();
						ChangeLoadState(0);
					}
					
					mIsDBInit = false;
				} else if (SyUtils.IsHaveInternet(mContext) == 0) {
					showToast("加载失败，请检查网络");
					ChangeLoadState(3);
				} else {
					showToast("加载失败，服务器故障");
					ChangeLoadState(3);
				}
			}
			mPullListView.onRefreshComplete();
			break;
		// Removes duplicates, then moves the first five items that have a non-empty image into the
		// header list. Example: A(image), B(none), C(image) gives a header of A and C and leaves
		// only B in the grid.
		case INIT_BIGDATAT_UI:
			List<NewsBean> biglist = (List<NewsBean>) msg.obj;
			int bigListSize = msg.arg1;
			if (biglist != null && biglist.size() > 0) {
				mTopicBigView = null;
				mDataList.clear();
				mDataAidSet.clear();
				
				for (NewsBean bean : biglist) {
					int aid = bean.getAid();
					if (!mDataAidSet.contains(aid)) {
						mDataAidSet.add(aid);
						mDataList.add(bean);
					}
				}
				
				// move up to five items with images into the topic header
				mTopicList.clear();
				int pic_count = 0;
				for (int i = 0; i < mDataList.size(); i++) {

					if (!mDataList.get(i).getImage().equals("")) {
						mTopicList.add(mDataList.get(i));
						mDataList.remove(mDataList.get(i));
						// Removing an item shifts the next one into index i, so the index is
						// stepped back to check that item.
						i--;
						pic_count++;
					}
					if (pic_count > 4) {
						break;
					}
				}
				mTopicBigView = new BigPicView(mContext, mTopicList,
						new ImageOnClickListener()).InitbigPic();
				// When the page is full, PicInitUi stops the refresh spinner instead.
				if(bigListSize < 20){
					mPullListView.setFootLoadFull();
					mPullListView.onRefreshComplete();
				}
			}
			// Runs even for an empty list, so its branches can fetch over the network or show a
			// failure.
			PicInitUi();
			break;			
		// Appends a page, skipping aids already shown. A full page of 20 or more stores its page
		// number in mCurrentPage, while a short or empty page marks the footer full. Example: page
		// 3 with 20 items sets mCurrentPage to 3.
		case ADD_MORE_DATA_UI:
			mPullListView.onRefreshComplete();
			List<NewsBean> nextlist = (List<NewsBean>) msg.obj;
			int nextListSize = msg.arg1;
			if(nextlist != null && nextlist.size() > 0){
				for (NewsBean bean : nextlist) {
					int aid = bean.getAid();
					if (!mDataAidSet.contains(aid)) {
						mDataAidSet.add(aid);
						mDataList.add(bean);
					}
				}
				if(nextListSize < 20){
					mPullListView.setFootLoadFull();
				}else{
					mCurrentPage = mChannelBean.getPage();
				}
			}else{
				mPullListView.setFootLoadFull();
			}
			
			// Relies on an adapter created by an earlier full load.
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Shows the big-picture list with the header in its adapter. If every item had an image,
	 * mDataList is empty here and the else branch runs even though the header was built.
	 */
	public void PicInitUi() {
		if (mDataList.size() > 0 && mTopicBigView != null) {
			

				mAdapter = new NewsListAdapter(mContext, mDataList, mTopicBigView,
						new NewsOnClickListener());

				mAdapter.notifyDataSetChanged();
				mPullListView.setAdapter(mAdapter);
				mPullListView.onRefreshComplete();
				ChangeLoadState(1);
				if (mIsDBInit) {
					if (isFristRun(mAction.getLastUpdateTime()) && SyUtils.IsHaveInternet(mContext) != 0) {
						mPullListView.setRefreshing();
					}
					mIsDBInit = false;
				}
			
		} else {
			if (mIsDBInit) {
				if (SyUtils.IsHaveInternet(mContext) == 0) {
					ChangeLoadState(3);
				} else {
					getListByHttp();
					ChangeLoadState(0);
				}
				
				mIsDBInit = false;
			} else if (SyUtils.IsHaveInternet(mContext) == 0) {
				showToast("加载失败，请检查网络");
				ChangeLoadState(3);
			} else {
				showToast("加载失败，服务器故障");
				ChangeLoadState(3);
			}
		}
	}

	/**
	 * Opens the article for a list row, using the bean on the row's title tag and moving it out of
	 * LoadState_NULL first.
	 */
	private class NewsOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TextView title = (TextView) v
					.findViewById(R.id.item_list_news_title);
			if (title != null) {
				NewsBean b = (NewsBean) title.getTag();
				if(b.getLoadstate() == NewsServer.LoadState_NULL){
					b.setLoadstate(1);
					title.setTag(b);
				}
				Intent intent = new Intent();
				intent.putExtra("bean", b);
				intent.setClass(mContext, ArticlesActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Opens the settings screen from the top bar.
	 */
	private class SettingOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext,
					SettingActivity.class));
		}
	}

	/**
	 * Opens the article for a header picture, using the bean on the clicked view's tag.
	 */
	private class ImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NewsBean b = (NewsBean) v.getTag();
			Intent intent = new Intent();
			if (b != null) {
				if(b.getLoadstate() == NewsServer.LoadState_NULL){
					b.setLoadstate(1);
				}
				intent.putExtra("bean", b);
				intent.setClass(mContext, ArticlesActivity.class);
				startActivityForResult(intent, 0);

			}
		}
	}

	/**
	 * Opens the article for a grid picture, using the bean on the clicked view's tag.
	 */
	private class GridImageOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NewsBean b = (NewsBean) v.getTag();
			Intent intent = new Intent();
			if (b != null) {
				if(b.getLoadstate() == NewsServer.LoadState_NULL){
					b.setLoadstate(1);
				}
				intent.putExtra("bean", b);
				intent.setClass(mContext, ArticlesActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}
	public static boolean isForeground = false;
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

}
