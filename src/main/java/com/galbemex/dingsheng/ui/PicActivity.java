/*
 * Shows the pictures of one news item, passed in as the "bean" Intent extra, in a swipeable pager
 * with a title and a "current/total" counter. initDatas first checks the local NewsServer store.
 * Items missing from it or not fully loaded are fetched from the HTTP endpoint, written back to
 * the store and reloaded. The success path then posts INIT_UI to the handler, and
 * processHandlerMessage calls InitArticles to build the pager. ChangeLoadState switches between
 * the spinner, the content and the tap-to-retry image.
 */
package com.galbemex.dingsheng.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galbemex.dingsheng.adapter.PhotoPagerAdapter;
import com.galbemex.dingsheng.bean.ArticlesBean;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.bean.UserBean;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.project.ui.SyUiActivity;
import com.galbemex.project.util.HttpUtil;
import com.galbemex.project.util.SyUtils;
import com.galbemex.project.widgets.HackyViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.ziso.dsnews.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicActivity extends SyUiActivity {
	private PhotoPagerAdapter mPicAdapter;
	private NewsBean mBean;
	private ArticlesBean mArticleBean;
	private String[] mPicsArr;
	private NewsServer mServer;
	private PicActivity mContext;
	private RelativeLayout mArticle;
	private HackyViewPager mPicPager;
	private ProgressBar mWait;
	private TextView mWaitTxt;
	private ImageView mTouchRefrush;
	private TextView mTitleTxt;
	private ImageButton mBackBtn;
	private TextView mCountTxt;
	private UserBean mUser;
	/**
	 * Set in initDatas from the user's size setting 0–3; any other setting leaves it at 0.
	 */
	private int mFontSize;
	private UMSocialService mController;

	private final static int INIT_UI = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pic);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * State 0 shows the spinner and its text, 1 and 2 both show the picture content, and 3 shows
	 * only the touchRefrush image as the error state. Any other value changes nothing.
	 */
	public void ChangeLoadState(int state) {
		switch (state) {
		case 0:
			mWait.setVisibility(View.VISIBLE);
			mWaitTxt.setVisibility(View.VISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mArticle.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mWait.setVisibility(View.INVISIBLE);
			mWaitTxt.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mArticle.setVisibility(View.VISIBLE);
			break;
		case 2:
			mWait.setVisibility(View.INVISIBLE);
			mWaitTxt.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.INVISIBLE);
			mArticle.setVisibility(View.VISIBLE);
			break;
		case 3:
			mWait.setVisibility(View.INVISIBLE);
			mWaitTxt.setVisibility(View.INVISIBLE);
			mTouchRefrush.setVisibility(View.VISIBLE);
			mArticle.setVisibility(View.INVISIBLE);
			break;
		}
	}

	public void BackClick(View v) {
		finish();
	}

	public void openShared() {

	}

	public void openComment() {
		// Opens comments on the social service keyed by this item's aid in initDatas.
		mController.openComment(this, false);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case INIT_UI:
			// Builds the pager from the mBean field; the bean attached as msg.obj is not read.
			InitArticles();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		mWait = (ProgressBar) findViewById(R.id.wait);
		mWaitTxt = (TextView) findViewById(R.id.wait_txt);
		mTouchRefrush = (ImageView) findViewById(R.id.touchRefrush);
		mArticle = (RelativeLayout) findViewById(R.id.photo_content);
		// The pager is created in code and added inside photo_content, so hiding mArticle in
		// ChangeLoadState hides the pager as well.
		mPicPager = new HackyViewPager(this);
		mArticle.addView(mPicPager);
		mTitleTxt = (TextView) findViewById(R.id.activity_photo_title);
		mCountTxt = (TextView) findViewById(R.id.activity_photo_count);
		// Starts in the loading state until a fetch or the stored content finishes.
		ChangeLoadState(0);
	}

	@Override
	protected void initDatas() {
		mUser = new UserBean(this);
		mContext = this;

		// Maps the stored size setting to a point size: 0→13, 1→17, 2→21, 3→26.
		switch (mUser.getFrontSize()) {
		case 0:
			mFontSize = 13;
			break;
		case 1:
			mFontSize = 17;
			break;
		case 2:
			mFontSize = 21;
			break;
		case 3:
			mFontSize = 26;
			break;
		}

		mBean = (NewsBean) getIntent().getSerializableExtra("bean");
		mServer = NewsServer.getInst(this);
		// One social service per article, keyed by its aid as a string, so comments are kept per
		// item.
		mController = UMServiceFactory.getUMSocialService(String.valueOf(mBean.getAid()), RequestType.SOCIAL);

		// An empty category sends the lookup through getArticlesByAid, which checks the store
		// itself. Otherwise a stored row with aid 0, or a passed bean with an empty title, also
		// goes that way; anything else uses the stored row.
		if (mBean.getCategory().equals("")) {
			getArticlesByAid();
		} else {
			NewsBean b = mServer.getNewsById(mBean.getAid());
			if (b.getAid() == 0 || mBean.getTitle().equals("")) {
				getArticlesByAid();
			} else {
				mBean = b;
				// LoadState_END marks content already fetched and stored, so no HTTP request is
				// made.
				if (mBean.getLoadstate() != NewsServer.LoadState_END) {
					getArticlesByHttp();
				} else {
					// Stored content is already complete, so the pager is built directly here
					// instead of through the handler.
					InitArticles();
				}
			}
		}
	}

	/**
	 * If the store has no row for this aid (empty title or aid 0), downloads the full article,
	 * copies its metadata and content into mBean and inserts it as a new row. Otherwise it reuses
	 * the stored row and fetches only when its load state is not LoadState_END.
	 */
	public void getArticlesByAid() {
		NewsBean b = mServer.getNewsById(mBean.getAid());
		if (b.getTitle().equals("") || b.getAid() == 0) {// 不在数据库中新闻
			HttpUtil.get("http://news-backend.example/ifapp/showw.php?id=" + String.valueOf(mBean.getAid()), null, new JsonHttpResponseHandler() {
				@Override
				public void onFinish() {
					Log.e("picdebug", "articlehttp onFinish");
				}

				@Override
				public void onSuccess(int statusCode, Header[] header, JSONObject response) {
					Log.i("picdebug", "articlehttp onSuccess");
					try {
						// The response is an object keyed by the aid as a string, holding an array
						// whose first element is the article. A missing key or an empty array
						// throws JSONException and ends in state 3.
						JSONArray arr = response.getJSONArray(String.valueOf(mBean.getAid()));

						Gson gson = new Gson();
						mArticleBean = gson.fromJson(arr.get(0).toString(), new TypeToken<ArticlesBean>() {
						}.getType());
						String picstr = "";
						String[] pics = mArticleBean.getPics();
						if (null != pics) {
							for (int j = 0; j < pics.length; j++) {
								// Pictures are joined with a trailing comma, e.g. ["x","y"]
								// becomes "x,y,".
								picstr += pics[j] + ",";
							}
						}
						String contentstr = "";
						String[] content = mArticleBean.getContent();
						for (int i = 0; content != null && i < content.length; i++) {
							// Each content entry is followed by the fixed marker string that
							// InitArticles splits on, so the two strings must stay identical.
							// ["a","b"] becomes "a⟨marker⟩b⟨marker⟩", which splits back to 2
							// elements because trailing empty strings are dropped.
							contentstr += content[i] + "abcdefghigklmnopqistuvwxyz";
						}
						mBean.setContent(contentstr);
						mBean.setLink(mArticleBean.getLink());
						mBean.setPics(picstr);
						mBean.setLoadstate(NewsServer.LoadState_END);

						mBean.setAuthor(mArticleBean.getAuthor());
						mBean.setCategory(mArticleBean.getCategory());
						mBean.setClick(mArticleBean.getClick());
						mBean.setComments(mArticleBean.getComments());
						mBean.setDescription(mArticleBean.getDescription());
						mBean.setImage(mArticleBean.getImage());
						mBean.setLink(mArticleBean.getLink());
						mBean.setPubDate(mArticleBean.getPubDate());
						mBean.setTitle(mArticleBean.getTitle());

						List<NewsBean> list = new ArrayList<NewsBean>();
						list.add(mBean);
						// Inserted as a list of one row into the bean's channel; mBean is then
						// reloaded so the pager uses what the store returns.
						mServer.insertNewsList(list, 0, mBean.getChannel());
						mBean = mServer.getNewsById(mBean.getAid());
						Message message = getHandler().obtainMessage(INIT_UI,
								mBean);
						message.sendToTarget();
					} catch (JSONException e1) {
						e1.printStackTrace();
						ChangeLoadState(3);
						showToast("加载失败，服务器故障");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, Throwable e, JSONObject response) {
					// A 0 result from IsHaveInternet picks the check-network message; any other
					// value picks the server-failure message. Both end in state 3.
					if (SyUtils.IsHaveInternet(mContext) == 0) {
						showToast("加载失败，请检查网络");
						ChangeLoadState(3);
					} else {
						ChangeLoadState(3);
						showToast("加载失败，服务器故障");
					}
				}
			});
		} else {
			mBean = b;
			if (mBean.getLoadstate() != NewsServer.LoadState_END) {
				getArticlesByHttp();
			} else {
				Message message = getHandler().obtainMessage(INIT_UI, mBean);
				message.sendToTarget();
			}
		}
	}

	/**
	 * Refreshes content for a row that is already stored. Unlike getArticlesByAid, it writes only
	 * content, link and pictures, through UpdateContentById, before reloading the row.
	 */
	public void getArticlesByHttp() {
		HttpUtil.get("http://news-backend.example/ifapp/showw.php?id="
				+ String.valueOf(mBean.getAid()), null, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] header, JSONObject response) {
				try {
					JSONArray arr = response.getJSONArray(String
							.valueOf(mBean.getAid()));
					Gson gson = new Gson();
					mArticleBean = gson.fromJson(arr.get(0).toString(),
							new TypeToken<ArticlesBean>() {
							}.getType());
					String picstr = "";
					if (mArticleBean.getPics() != null) {
						String[] pics = mArticleBean.getPics();
						if (null != pics) {
							for (int j = 0; j < pics.length; j++) {
								picstr += pics[j] + ",";
							}
						}
					}
					String contentstr = "";
					if (mArticleBean.getContent() != null) {
						String[] content = mArticleBean.getContent();
						for (int i = 0; i < content.length; i++) {
							// Same marker join as in getArticlesByAid, so InitArticles reads both
							// paths the same way.
							contentstr += content[i] + "abcdefghigklmnopqistuvwxyz";
						}
					}

					mBean.setContent(contentstr);
					mBean.setLink(mArticleBean.getLink());
					mBean.setPics(picstr);
					mBean.setLoadstate(NewsServer.LoadState_END);
					mServer.UpdateContentById(mBean);
					mBean = mServer.getNewsById(mBean.getAid());
					Message message = getHandler().obtainMessage(INIT_UI,
							mBean);
					message.sendToTarget();
				} catch (JSONException e1) {
					e1.printStackTrace();
					ChangeLoadState(3);
					showToast("加载失败，服务器故障");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, Throwable e, JSONObject response) {
				if (SyUtils.IsHaveInternet(mContext) == 0) {
					showToast("加载失败，请检查网络");
					ChangeLoadState(3);
				} else {
					ChangeLoadState(3);
					showToast("加载失败，服务器故障");
				}
			}
		});
	}

	public void InitArticles() {
		/* 对图片title的设置 */
		mTitleTxt.setText(mBean.getTitle());

		/* 对图片的设置 */
		mPicsArr = mBean.getContent().split("abcdefghigklmnopqistuvwxyz");
		// No picture is treated as a failed load. Empty content splits to a single empty element
		// and falls here.
		if (mPicsArr == null || mPicsArr.length < 1 || mPicsArr[0].equals("")) {
			if (SyUtils.IsHaveInternet(this) == 0) {
				showToast("加载失败，请检查网络");
				ChangeLoadState(3);
			} else {
				ChangeLoadState(3);
				showToast("加载失败，服务器故障");
			}
		} else {
			ChangeLoadState(1);
			mPicAdapter = new PhotoPagerAdapter(this, mPicsArr);
			mPicPager.setAdapter(mPicAdapter);
			// The counter starts at 1 because the pager opens on its first page.
			mCountTxt.setText(String.valueOf(1) + "/" + mPicsArr.length);
		}
	}

	@Override
	protected void installListeners() {
		mPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page positions start at 0, so position 2 of 5 pictures shows "3/5".
				mCountTxt.setText(String.valueOf(position + 1) + "/"
						+ mPicsArr.length);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void uninstallListeners() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so analytics track the time this screen is
		// visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
