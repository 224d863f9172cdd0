/*
 * Downloads full article content for the news items the server marks for offline use, one request
 * at a time, and shows progress in a TextView. RunOfflineList loads the list and sets the server,
 * so it must run first. The caller then passes the first item to GetContent. Each JSON-object
 * response stores the article and calls RunNext, which advances progress and fetches the next
 * item. mBean, progress and mStop are shared between these calls and the asynchronous callback.
 */
package com.galbemex.dingsheng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galbemex.dingsheng.bean.ArticlesBean;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.project.util.HttpUtil;
import com.galbemex.project.util.SyUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PageOffline{
	
	private TextView mView;
	private boolean mStop;
	/**
	 * Item whose response is awaited; the callback reads it, so only one request may be in flight.
	 */
	private NewsBean mBean;
	/**
	 * Index in mOfflineList of the item currently being fetched.
	 */
	private int progress;
	private List<NewsBean> mOfflineList;
	private Context mContext;
	private NewsServer mServer;
	private int  mListSize;
	private ArticlesBean mArticleBean;
	
	public int getProgress() {
		return progress;
	}


	public void setProgress(int progress) {
		this.progress = progress;
	}


	public int getListSize() {
		return mListSize;
	}

	public PageOffline(Context context, TextView view){
		mView = view;
		mContext = context;
		mStop = false;
		mListSize = 0;
		progress = 0;
	}
  

	public boolean isStop() {
		return mStop;
	}


	/**
	 * Returns false only when it finishes the list, and returns true when already stopped. With 3
	 * items and progress 1, it shows "2/3", moves to 2 and fetches item 2. The next call shows
	 * "3/3" and then at once replaces it with the finished text and stops. It never fetches index
	 * 0.
	 */
	public boolean RunNext(){
		if (mStop)
			return true;
		mView.setText(String.valueOf(progress + 1) + "/" + String.valueOf(mOfflineList.size()));
		if (mOfflineList==null || progress >= mOfflineList.size()-1){
			mView.setText("离线完成");
			mStop = true;
			return false;
		}else{
			progress++;
			GetContent(mOfflineList.get(progress));
			return true;
		}
	}
	
	/**
	 * After this, RunNext returns without advancing, so an answer still in flight stops the chain.
	 */
	public void  SetStop(){
		mView.setText("");
		mStop = true;
	}
	
	//调用此函数获取离线NewsBean list
	public boolean RunOfflineList(){
		// Resets the run. mServer is set here and is used later by the response callback.
		progress = 0;
		mOfflineList = null;
		mServer = NewsServer.getInst(mContext);
		mOfflineList=mServer.getNewsByOffline();
		// This only loads the list; fetching starts when the caller passes an item to GetContent.
		if (mOfflineList != null) mListSize = mOfflineList.size();
		else{
			 // With no list, the run stops and shows the finished text; mListSize keeps its
			 // previous value.
			 mStop = true;
			 mOfflineList = null;
			 mView.setText("离线完成");
			 return false;
		}
		return true;
	};
	
	//根据newsbean获取完整内容，请用该函数
	public void  GetContent(NewsBean nb){
		// A null item is ignored and does not advance the chain.
		if (nb == null) return;
		mBean = nb;
		// A zero result from SyUtils.IsHaveInternet stops the run and shows the network-fault
		// text.
		if (SyUtils.IsHaveInternet(mContext) != 0) {
			HttpUtil.get("http://api.example/ifapp/showw.php?id="+ String.valueOf(nb.getAid()) ,
					null, new JsonHttpResponseHandler() {
						public void onSuccess(JSONArray jsonArray){
							Log.i("dingsheng", "offline onSuccess JSONArray");
						}

						public void onFailure(Throwable throwable) {
							Log.e("dingsheng", "offline onFailure" + throwable.toString());
						}

						@Override
						public void onFinish() {
							Log.e("dingsheng", "offline onFinish");
						}
						
						// Only this callback moves the chain on through RunNext, also past an answer
						// it cannot read; a failure or an array response leaves it where it is.
						public void onSuccess(JSONObject jsonObject) {
							Log.i("dingsheng", "offline onSuccess JSONObject");
							try {
								// The response holds an array keyed by the item's aid as a string;
								// Gson maps its first element to an ArticlesBean.
								JSONArray arr = jsonObject.getJSONArray(String.valueOf(mBean.getAid()));
								Gson gson = new Gson();
								mArticleBean = gson.fromJson(arr.get(0).toString(), new TypeToken<ArticlesBean>() {}.getType());
								String[] pics = mArticleBean.getPics();
								// Pictures are joined with a trailing comma: ["a","b"] becomes
								// "a,b,", and a null array gives "".
								String picStr = "";
								if (pics != null){
									for(int i=0; i < pics.length; i++) picStr += pics[i] + ",";
								}
								String strContent = "";
								String[] content = mArticleBean.getContent();
								// Each content piece is followed by the fixed separator string, so
								// ["x","y"] becomes "x" + separator + "y" + separator.
								for(int i=0; content != null && i<content.length; i++) strContent += content[i] + "abcdefghigklmnopqistuvwxyz";
								mBean.setContent(strContent);
								mBean.setLink(mArticleBean.getLink());
								mBean.setPics(picStr);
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
								// Writes the merged fields to the store, then reloads mBean from
								// it by aid.
								mServer.UpdateContentById(mBean);
								mBean = mServer.getNewsById(mBean.getAid());
								RunNext();
							} catch (JSONException e) {
								e.printStackTrace();
								RunNext();
							}
						}
					});
		}else{
			// SetStop clears the label first, so the fault text set next is what stays visible.
			SetStop();
			mView.setText("网络故障");
		}
	}

}
