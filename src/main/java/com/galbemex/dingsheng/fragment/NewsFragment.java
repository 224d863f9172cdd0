/*
 * Shows one channel's article list in a pull-to-refresh list, filling it first from local storage
 * through NewsAction and then from the network. ChangeChannel reads stored rows, and the HTTP
 * callbacks parse the response's "item" array with Gson and store it. Both paths post the list
 * through sendListMessage with a code picked from the channel type, and processHandlerMessage
 * builds or extends the adapter. mDataList, mDataAidSet and mIsDBInit are shared by every path:
 * the list backs the adapter, the set keeps aids unique, and the flag tells the handler that the
 * shown rows came from storage, so it may still have to fetch. Scrolling to the end asks storage
 * for the next page and falls back to HTTP when storage has none.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galbemex.dingsheng.action.NewsAction;
import com.galbemex.dingsheng.adapter.NewsListAdapter;
import com.galbemex.dingsheng.bean.ChannelBean;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.dingsheng.ui.ArticlesActivity;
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
public class NewsFragment extends SyUiFragment {
	public static boolean isForeground = false;
	/**
	 * Message codes passed as Message.what; the three INIT codes replace the shown list,
	 * ADD_MORE_DATA_UI appends to it.
	 */
	static final int INIT_NEWSDATA_UI = 1; // 新闻UI
	static final int INIT_PICDATA_UI = 2; // 图片UI
	static final int INIT_BIGDATAT_UI = 3; // 大图UI
	static final int ADD_MORE_DATA_UI = 5; // 更多列表
	
	/**
	 * Rebuilt on every ChangeChannel; reads and writes stored pages, slides and the update time of
	 * the current channel.
	 */
	private NewsAction mAction;
	private Activity mContext; // 目标活动
	private LayoutInflater mInflater;
	/**
	 * Reset to 1 on refresh; raised in the ADD_MORE_DATA_UI case only when a full page of 20
	 * arrives.
	 */
	private int mCurrentPage; // 当前的index
	/**
	 * Backing list handed to NewsListAdapter; it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<NewsBean> mDataList; // 列表Bean
	private BaseAdapter mAdapter; // 适配器
	private PullToRefreshListView mPullListView; // 列表
	private NewsServer mNewsServer;
	/**
	 * Up to five leading items with a non-empty image, shown as the header of channel type 2.
	 */
	private List<NewsBean> mTopicList;
	private View mTopicBigView;
	/**
	 * True while the shown data came from storage; the handler clears it after deciding whether a
	 * network load is still needed.
	 */
	private boolean mIsDBInit; 
	/**
	 * Aids currently in mDataList, so an article repeated in a later page is not added twice.
	 */
	private HashSet<Integer> mDataAidSet;

	private ChannelBean mChannelBean;
	/**
	 * Read once in installListeners, so a listener set after that is never attached to the menu
	 * button.
	 */
	private OnClickListener mOnMenuClickListener;
	private ImageButton mTopMenuButton;
	private ImageButton mTopSettingButton;

	private ImageView mTouchRefrush;
	private ProgressBar mWait;
	private TextView mWaitText;

	private TextView mTopTextView;
	private View mView;

	// 设置当前频道类型
	public void SetChannelBean(ChannelBean channelBean) {
		mChannelBean = channelBean;
	}

	/**
	 * Puts the channel both in the arguments, where onCreate finds it after recreation, and
	 * straight into the field.
	 */
	public static NewsFragment create(ChannelBean channelBean) {
		NewsFragment myPageFrament = new NewsFragment();
		Bundle args = new Bundle();
		args.putSerializable("channel", channelBean);
		myPageFrament.setArguments(args);
		myPageFrament.SetChannelBean(channelBean);
		return myPageFrament;
	}

	public void setOnMenuClickListener(OnClickListener onMenuClickListener) {
		mOnMenuClickListener = onMenuClickListener;
	}

	// 改变加载状态
	public void ChangeLoadState(int state) {
		// States: 0 shows the spinner and hides the list, 1 and 2 both show the list, 3 shows the
		// tap-to-refresh image; any other value changes nothing.
		switch (state) {
		case 0: // 加载中...
			mWait.setVisibility(View.VISIBLE);
			mWaitText.setVisibility(View.VISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mPullListView.setVisibility(View.INVISIBLE); // 加载中的时候设置列表不可见
			break;
		case 1: // 加载成功设置
			mWait.setVisibility(View.INVISIBLE);
			mWaitText.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mPullListView.setVisibility(View.VISIBLE); // 加载完成设置列表可见
			break;
		case 2: // 加载成功设置
			mWait.setVisibility(View.INVISIBLE);
			mWaitText.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mPullListView.setVisibility(View.VISIBLE); // 加载完成设置列表可见
			break;
		case 3: // 失败
			mWait.setVisibility(View.INVISIBLE);
			mWaitText.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.VISIBLE);
			mPullListView.setVisibility(View.INVISIBLE); // 加载失败设置列表不可见
			break;
		}
	}

	// 是否刷新加载列表
	protected boolean isFristRun(String lastUpdateTime) {
		// 如果更新时间为null则表示第一次运行
		if (lastUpdateTime == null || lastUpdateTime.equals("")) {
			return true;
		}
		// 当前时间和保存的更新时间相差1天则返回true
		boolean isFrist = false;
		// A string not in this format fails to parse, leaves updateTime null and so returns false,
		// not true.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date updateTime = null;
		try {
			updateTime = sdf.parse(lastUpdateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (updateTime != null) {
			Date curTime = new Date();
			int daycount = SyUtils.daysOfTwo(updateTime, curTime);
			if (daycount > 0) {
				isFrist = true;
			}
		}
		return isFrist;
	}

	/**
	 * 改变频道
	 * @param channelBean   类型
	 */
	public void ChangeChannel(ChannelBean channelBean) {
		// Starts the channel over at page 1 with a new NewsAction and shows its stored rows; the
		// network is reached only through the handler.
		mChannelBean = channelBean;
		mIsDBInit = false;
		// 设置默认进入页为1
		mChannelBean.setPage(1);
		mCurrentPage = mChannelBean.getPage();
		mAction = new NewsAction(mContext,mChannelBean,"");
		getNewsListByDB();
	}

	private void getNextNewsByDB()
	{
		mIsDBInit = true;
		// The next page follows from the last shown item, e.g. a last item on page 3 asks storage
		// for page 4, then HTTP for page 4 if storage has none. mDataList must not be empty here,
		// or get(-1) throws.
		int maxPage = mDataList.get(mDataList.size() - 1).getPage();
		maxPage++;
		List<NewsBean> nextlist = mAction.getNextNewsList(maxPage);
		if (nextlist == null || nextlist.size() <= 0) {
			// 从网络加载
			getListByHttp(maxPage);
		} else {
			sendListMessage(ADD_MORE_DATA_UI, nextlist);
		}
	}
	
	/**
	 * 读取数据库
	 */
	private void getNewsListByDB()
	{
		mIsDBInit = true;
		// Channel types 0, 1 and 2 pick the message code; any other type posts nothing and the
		// spinner stays.
		List<NewsBean> list = mAction.getOldList();		
		switch (mChannelBean.getType()) {
		case 0: // 新闻
			sendListMessage(INIT_NEWSDATA_UI, list);
			break;
		case 1: // 图片
			sendListMessage(INIT_PICDATA_UI, list);
			break;
		case 2: // 大图
			sendListMessage(INIT_BIGDATAT_UI, list);
			break;
		default:
			break;
		}
	}
	
	// 刷新加载
	private void getListByHttp() {
		// 设置当前为第一页
		mCurrentPage = 1;
		// A refresh always restarts from the first page.
		getListByHttp(mCurrentPage);
	}

	// 加载
	private void getListByHttp(int page) {
		// The page is kept on mChannelBean, and each callback reads it back when it runs to choose
		// between replacing and appending.
		mChannelBean.setPage(page);
		switch (mChannelBean.getType()) {
		case 0: // 新闻
			getNewsListByHttp();
			break;
		case 1: // 图片
			getPicListByHttp();
			break;
		case 2: // 大图
			getBigNewsListByHttp();
			break;
		default:
			break;
		}
	}
	
	
	// 失败处理函数
	private void handleHttpFailure()
	{
		// Stops the footer and the pull spinner. The failure view appears only on page 1 with
		// nothing shown; otherwise the current list stays visible, with a toast. An IsHaveInternet
		// result of 0 counts as offline.
		mPullListView.setFootLoadFull();
		// 取消刷新
		mPullListView.onRefreshComplete();
		// http加载失败处理
		if (SyUtils.IsHaveInternet(mContext) == 0) {
			showToast("加载失败，请检查网络");
			if (mChannelBean.getPage() <= 1 && mDataList.size() <= 0) {
				ChangeLoadState(3);
			}
		} else {
			showToast("加载失败，服务器故障");
			if (mChannelBean.getPage() <= 1 && mDataList.size() <= 0) {
				ChangeLoadState(3);
			}
		}
	}
	
	/**
	 *   加载列表http
	 */
	private void getNewsListByHttp() {
		// Expects a JSON object with an "item" array. Page 1 deletes the channel's stored rows
		// before storing the new ones, and the update time is saved only for a non-null list. Any
		// exception, e.g. a missing "item" key, posts an empty list so that the handler takes its
		// failure path.
		String url = JUrl.getChannelUrl(mChannelBean.getClassId(),mChannelBean.getPage());
		HttpUtil.get(url, null, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("dingsheng", "newslisthttp onSuccess");
				try {
					// 获取返回的列表
					JSONArray arr = response.getJSONArray("item");
					Gson gson = new Gson();
					List<NewsBean> list = gson.fromJson(arr.toString(),new TypeToken<List<NewsBean>>() {}.getType());
					// 添加到数据库
					if(mChannelBean.getPage()==1){
						// 清空该频道老数据
						mAction.deletePage();	
					}
					mAction.AddNewsListToDB(list,mChannelBean.getPage());
					if(list!=null){
						String curDate = SyUtils.getCurDate();
						// 保存频道更新时间
						mAction.SetPartTime(curDate);
					}
					if(mChannelBean.getPage()>1){
						sendListMessage(ADD_MORE_DATA_UI, list);
					}else{
						sendListMessage(INIT_NEWSDATA_UI, list);
					}
				} catch (Exception e) {
					e.printStackTrace();
					List<NewsBean> nulllist = new ArrayList<NewsBean>();
					if(mChannelBean.getPage()>1){
						sendListMessage(ADD_MORE_DATA_UI, nulllist);
					}else{
						sendListMessage(INIT_NEWSDATA_UI, nulllist);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				Log.e("dingsheng", "newslisthttp onFailure");
				handleHttpFailure();
			}

			@Override
			public void onFinish() {
			}
		});		
	}
	
	/**
	 *   加载列表http
	 */
	private void getPicListByHttp() {
		// Same flow as the news loader, but a successful page 1 is posted as INIT_PICDATA_UI.
		String url = JUrl.getChannelUrl(mChannelBean.getClassId(),mChannelBean.getPage());
		HttpUtil.get(url, null, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("dingsheng", "newslisthttp onSuccess");
				try {
					// 获取返回的列表
					JSONArray arr = response.getJSONArray("item");
					Gson gson = new Gson();
					List<NewsBean> list = gson.fromJson(arr.toString(),new TypeToken<List<NewsBean>>() {}.getType());
					// 添加到数据库
					if(mChannelBean.getPage()==1){
						// 清空该频道老数据
						mAction.deletePage();	
					}
					mAction.AddNewsListToDB(list,mChannelBean.getPage());
					if(list!=null){
						String curDate = SyUtils.getCurDate();
						// 保存频道更新时间
						mAction.SetPartTime(curDate);
					}
					if(mChannelBean.getPage()>1){
						sendListMessage(ADD_MORE_DATA_UI, list);
					}else{
						sendListMessage(INIT_PICDATA_UI, list);
					}
				} catch (Exception e) {
					e.printStackTrace();
					List<NewsBean> nulllist = new ArrayList<NewsBean>();
					if(mChannelBean.getPage()>1){
						sendListMessage(ADD_MORE_DATA_UI, nulllist);
					}else{
						sendListMessage(INIT_NEWSDATA_UI, nulllist);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				Log.e("dingsheng", "newslisthttp onFailure");
				handleHttpFailure();
			}

			@Override
			public void onFinish() {
			}
		});		
	}
	
	/**
	 *   加载列表http
	 */
	private void getBigNewsListByHttp() {
		// Same flow again, plus page 1 stores its leading items as slides and a successful page 1
		// is posted as INIT_BIGDATAT_UI.
		String url = JUrl.getChannelUrl(mChannelBean.getClassId(),mChannelBean.getPage());
		HttpUtil.get(url, null, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("dingsheng", "newslisthttp onSuccess");
				try {
					// 获取返回的列表
					JSONArray arr = response.getJSONArray("item");
					Gson gson = new Gson();
					List<NewsBean> list = gson.fromJson(arr.toString(),new TypeToken<List<NewsBean>>() {}.getType());
					// 添加到数据库
					if(mChannelBean.getPage()==1){
						// 清空该频道老数据
						mAction.deletePage();	
					}
					mAction.AddNewsListToDB(list,mChannelBean.getPage());
					// 第一页的时候把幻灯片单独存入数据库
					if(mChannelBean.getPage()==1){
						List<NewsBean> slidelist = new ArrayList<NewsBean>();
						// Takes at most five items, e.g. a 3-item page gives 3 slides; a null list
						// throws at size(), and the catch below turns that into an empty message.
						for(int i=0;i<5 && i<list.size();i++){
							NewsBean ne = list.get(i);
							slidelist.add(ne);
						}
						mAction.AddSlideNewsListToDB(slidelist,1);
					}
					if(list!=null){
						String curDate = SyUtils.getCurDate();
						// 保存频道更新时间
						mAction.SetPartTime(curDate);
					}
					if(mChannelBean.getPage()>1){
						sendListMessage(ADD_MORE_DATA_UI, list);
					}else{
						sendListMessage(INIT_BIGDATAT_UI, list);
					}
				} catch (Exception e) {
					e.printStackTrace();
					List<NewsBean> nulllist = new ArrayList<NewsBean>();
					if(mChannelBean.getPage()>1){
						sendListMessage(ADD_MORE_DATA_UI, nulllist);
					}else{
						sendListMessage(INIT_NEWSDATA_UI, nulllist);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				Log.e("dingsheng", "newslisthttp onFailure");
				handleHttpFailure();
			}

			@Override
			public void onFinish() {
			}
		});		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same "channel" key that onCreate reads back.
		outState.putSerializable("channel", mChannelBean);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Looks for the channel in order: the field set by create, then the arguments, then the
		// saved state.
		super.onCreate(savedInstanceState);
		// 重建时获取newschannel对象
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
		// mView is kept so that initViews can find the child views later.
		mInflater = inflater;
		mView = inflater.inflate(R.layout.fragment_news, container, false);
		return mView;
	}

	@Override
	protected void initViews() {
		mTopMenuButton = (ImageButton) mView.findViewById(R.id.top_menu);
		mTopSettingButton = (ImageButton) mView.findViewById(R.id.top_setting);
		mTopTextView = (TextView) mView.findViewById(R.id.top_text);
		mPullListView = (PullToRefreshListView) mView.findViewById(R.id.news_list);
		mTouchRefrush = (ImageView) mView.findViewById(R.id.touchRefrush);
		mWait = (ProgressBar) mView.findViewById(R.id.wait);
		mWaitText = (TextView) mView.findViewById(R.id.wait_txt);
		// Needs mChannelBean set for the title, and starts the page in the loading state.
		mTopTextView.setText(mChannelBean.getName());
		ChangeLoadState(0);
	}

	@Override
	protected void initDatas() {
		// Lists and the aid set are new on each call, then ChangeChannel loads the stored rows.
		mContext = getActivity();
		mNewsServer = NewsServer.getInst(mContext);
		mDataList = new ArrayList<NewsBean>();
		mDataAidSet = new HashSet<Integer>();
		mTopicList = new ArrayList<NewsBean>();
		// 改变类型
		ChangeChannel(mChannelBean);
	}

	@Override
	protected void installListeners() {
		mTopMenuButton.setOnClickListener(mOnMenuClickListener);
		mTopSettingButton.setOnClickListener(new SettingOnClickListener());
		// Tap-to-refresh image shown on failure: reloads page 1 from the network and shows the
		// spinner.
		mTouchRefrush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getListByHttp();
				ChangeLoadState(0);
			}
		});
		mPullListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The bean is taken from the tag of the row's title view; a LoadState_NULL state
				// is set to 1 before ArticlesActivity opens with request code 0.
				NewsBean b = (NewsBean) view.findViewById(R.id.item_list_news_title).getTag();
				Intent intent = new Intent();
				if (b != null) {
					if (b.getLoadstate() == NewsServer.LoadState_NULL) {
						b.setLoadstate(1);
					}
					intent.putExtra("bean", b);
					intent.setClass(mContext, ArticlesActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
		// Pauses image loading only during a fling, not during a touch scroll.
		mPullListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		// 下拉刷新设置
		mPullListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				// Pull-down reloads page 1 from the network.
				getListByHttp();
			}
		});
		// 上拉加载更多
		mPullListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Shows the footer spinner, then loads the next page from storage or the network.
				mPullListView.setFootLoading();
				getNextNewsByDB();
			}
		});
		installLocalServiceBinder();
	}

	@Override
	protected void uninstallListeners() {
	}

	@Override
	public void onAttach(Activity activity) {
		// mContext is set before super, so it is usable from the earliest callback.
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws the existing rows each time the fragment starts again, e.g. after returning from
		// an article.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		uninstallLocalServiceBinder();
		super.onDestroy();
	}

	/**
	 * arg1 carries the list size (0 for null). Nothing is posted once getActivity() is null, e.g.
	 * for a response arriving after detach.
	 */
	public void sendListMessage(int what, List<NewsBean> list) {
		int listSize = 0;
		if (list != null) {
			listSize = list.size();
		}
		if (getActivity() != null) {
			Message message = getHandler().obtainMessage(what, list);
			message.arg1 = listSize;
			message.sendToTarget();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void processHandlerMessage(Message msg) {
		List<NewsBean> list;
		int listSize;
		switch (msg.what) {
		case INIT_NEWSDATA_UI: // 新闻UI
			list = (List<NewsBean>) msg.obj;
			listSize = msg.arg1;
			// A non-empty list replaces the shown one, with duplicates dropped by aid, e.g. aids
			// 5, 7, 5 give rows 5, 7. A fresh adapter is made each time.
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
				// 设置适配器
				mAdapter = new NewsListAdapter(mContext, mDataList, null, new NewsOnClickListener());
				mPullListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mPullListView.onRefreshComplete();
				ChangeLoadState(1);
				// arg1 is the size before dropping duplicates; fewer than 20 marks the last page,
				// so the footer stops loading more.
				if (listSize < 20) {
					mPullListView.setFootLoadFull();
				}
				// 如果是列表初始化更新数据，如果第一次运行则刷新
				if (mIsDBInit) {
					String updateTime = mAction.getLastUpdateTime();
					if (isFristRun(updateTime)
							&& SyUtils.IsHaveInternet(mContext) != 0) {
						mPullListView.setRefreshing();
					}
					mIsDBInit = false;
				}
			} else {
				if (SyUtils.IsHaveInternet(mContext) == 0) {
					showToast("加载失败，请检查网络");
					ChangeLoadState(3);
				} 
				// 如果是否列表初始化更新数据
				else if (mIsDBInit) {
					if(SyUtils.IsHaveInternet(mContext) == 0){
						ChangeLoadState(3);
					} else {
						// 从网络加载
						getListByHttp();
						ChangeLoadState(0);
					}
					mIsDBInit = false;
				} else {
					if (SyUtils.IsHaveInternet(mContext) == 0) {
						showToast("加载失败，请检查网络");
						ChangeLoadState(3);
					} else {
						showToast("加载失败，服务器故障");
						ChangeLoadState(3);
					}
				}
			}
			mPullListView.onRefreshComplete();
			break;
		case INIT_PICDATA_UI: // 图片UI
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
				mAdapter = new NewsListAdapter(mContext, mDataList, null, new NewsOnClickListener());
				mPullListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mPullListView.onRefreshComplete();
				ChangeLoadState(1);
				if (picListSize < 20) {
					mPullListView.setFootLoadFull();
				}
				// 如果是列表初始化更新数据，如果第一次运行则刷新
				if (mIsDBInit) {
					String updateTime = mAction.getLastUpdateTime();
					if (isFristRun(updateTime)
							&& SyUtils.IsHaveInternet(mContext) != 0) {
						mPullListView.setRefreshing();
					}
					mIsDBInit = false;
				}
			} else {
				if (SyUtils.IsHaveInternet(mContext) == 0) {
					showToast("加载失败，请检查网络");
					ChangeLoadState(3);
				} 
				// 如果是否列表初始化更新数据
				else if (mIsDBInit) {
					if(SyUtils.IsHaveInternet(mContext) == 0){
						ChangeLoadState(3);
					} else {
						// 从网络加载
						getListByHttp();
						ChangeLoadState(0);
					}
					mIsDBInit = false;
				} else {
					if (SyUtils.IsHaveInternet(mContext) == 0) {
						showToast("加载失败，请检查网络");
						ChangeLoadState(3);
					} else {
						showToast("加载失败，服务器故障");
						ChangeLoadState(3);
					}
				}
			}
			mPullListView.onRefreshComplete();
			break;
		case INIT_BIGDATAT_UI: // 大图UI
			List<NewsBean> biglist = (List<NewsBean>) msg.obj;
			int bigListSize = msg.arg1;
			if (biglist != null && biglist.size() > 0) {
				// The header is rebuilt from scratch whenever a non-empty list arrives.
				mTopicBigView = null;
				// 防止出现重复，加入到set中
		        mDataList.clear();
				mDataAidSet.clear();
				for (NewsBean bean : biglist) {
					int aid = bean.getAid();
					if (!mDataAidSet.contains(aid)) {
						mDataAidSet.add(aid);
						mDataList.add(bean);
					}
				}
				// 初始化幻灯
				mTopicList.clear();
				// Slides are chosen among the first five unique items with a non-empty image, e.g.
				// if item 2 has no image, items 0, 1, 3 and 4 become slides.
				for (int i = 0; i < 5 && i < mDataList.size(); i++) {
					if(!mDataList.get(i).getImage().equals("")){
						mTopicList.add(mDataList.get(i));
					} 
				}
				// 除去幻灯新闻
				for (int i = 0; i < mTopicList.size(); i++) {
					// remove(Object) takes out each slide, so a slide is not also shown as a plain
					// row.
					mDataList.remove(mTopicList.get(i));
				}
				BigPicView big = new BigPicView(mContext, mTopicList, new ImageOnClickListener());
				mTopicBigView = big.InitbigPic();
				// A short page ends loading more here; PicInitUi stops the pull spinner when it
				// shows the list.
				if (bigListSize < 20) {
					mPullListView.setFootLoadFull();
					mPullListView.onRefreshComplete();
				}
			} 
			// 初始化ui
			PicInitUi();
			break;
		case ADD_MORE_DATA_UI: // 更多
			// Appends only aids not yet shown. A full page of 20 records its page number, e.g.
			// page 3 sets mCurrentPage to 3; a short or empty page stops the footer.
			mPullListView.onRefreshComplete();
			List<NewsBean> nextlist = (List<NewsBean>) msg.obj;
			int nextListSize = msg.arg1;
			if (nextlist != null && nextlist.size() > 0) {
				for (NewsBean bean : nextlist) {
					int aid = bean.getAid();
					if (!mDataAidSet.contains(aid)) {
						mDataAidSet.add(aid);
						mDataList.add(bean);
					}
				}
				if (nextListSize < 20) {
					mPullListView.setFootLoadFull();
				} else {
					mCurrentPage = mChannelBean.getPage();
				}
			} else {
				mPullListView.setFootLoadFull();
			}
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Shows the list with the slide header only when both exist, and otherwise follows the same
	 * storage-then-network fallback as the other cases. If every item became a slide, e.g. four
	 * items all with images, mDataList is empty and the fallback runs.
	 */
	public void PicInitUi() {
		if (mDataList.size() > 0 && mTopicBigView != null) {
			mAdapter = new NewsListAdapter(mContext, mDataList, mTopicBigView, new NewsOnClickListener());
			mAdapter.notifyDataSetChanged();
			mPullListView.setAdapter(mAdapter);
			mPullListView.onRefreshComplete();
			ChangeLoadState(1);
			// 如果是列表初始化更新数据，如果第一次运行则刷新
			if (mIsDBInit) {
				String updateTime = mAction.getLastUpdateTime();
				if (isFristRun(updateTime)
						&& SyUtils.IsHaveInternet(mContext) != 0) {
					mPullListView.setRefreshing();
				}
				mIsDBInit = false;
			} 
		} else {
			// 如果是否列表初始化更新数据
			if (mIsDBInit) {
				if(SyUtils.IsHaveInternet(mContext) == 0){
					showToast("加载失败，请检查网络");
					ChangeLoadState(3);
				} else {
					// 从网络加载
					getListByHttp();
					ChangeLoadState(0);
				}
				mIsDBInit = false;
			} else {
				if (SyUtils.IsHaveInternet(mContext) == 0) {
					showToast("加载失败，请检查网络");
					ChangeLoadState(3);
				} else {
					showToast("加载失败，服务器故障");
					ChangeLoadState(3);
				}
			}
		}
	}
	////////////////// 设置按钮 - 点击事件 ///////////////////////////////////////////////
	private class SettingOnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Opens the settings screen.
			startActivity(new Intent(mContext, SettingActivity.class));
		}
	}

	//////////////////// 列表头 - 点击事件 ///////////////////////////////////////////////
	private class ImageOnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Slide tap: the bean is the tag of the tapped header view, opened like a row click.
			NewsBean b = (NewsBean) view.getTag();
			Intent intent = new Intent();
			if (b != null) {
				if (b.getLoadstate() == NewsServer.LoadState_NULL) {
					b.setLoadstate(1);
				}
				intent.putExtra("bean", b);
				intent.setClass(mContext, ArticlesActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}
	//////////////////// 列表项 - 点击事件 ///////////////////////////////////////////////
	private class NewsOnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Row click handed to the adapter: the bean is read from the title view's tag, marked
			// loaded if it was LoadState_NULL, and written back to the tag before the article
			// opens.
			TextView t = (TextView) view.findViewById(R.id.item_list_news_title);
			if (t != null) {
				NewsBean b = (NewsBean) t.getTag();
				if (b.getLoadstate() == NewsServer.LoadState_NULL) {
					b.setLoadstate(1);
					t.setTag(b);
				}
				Intent intent = new Intent();
				intent.putExtra("bean", b);
				intent.setClass(mContext, ArticlesActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
