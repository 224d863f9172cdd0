/*
 * Settings screen on the SyUiActivity steps. initViews finds the controls, initDatas copies the
 * stored font level and push flag into them, and installListeners writes each later change
 * straight back through ConfigBean. The offline button replaces any earlier PageOffline with a new
 * one bound to the status text. uninstallListeners calls SetStop on the last one when the screen
 * is destroyed. Handler messages are ignored.
 */
package com.galbemex.dingsheng.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbemex.dingsheng.PageOffline;
import com.galbemex.project.bean.ConfigBean;
import com.galbemex.project.ui.SyUiActivity;
import com.ziso.dsnews.R;

/**
 * Font size, push on/off and the offline download of every article not yet loaded.
 */
public class SettingActivity extends SyUiActivity {
	private ConfigBean mConfig;
	private RadioGroup mFontGroup;
	private CheckBox mPushBox;
	private Button mOfflineBtn;
	private TextView mOfflineTxt;
	private PageOffline mOffline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because the base onCreate runs initViews,
		// which looks up views in it.
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
	}

	public void BackClick(View v) {
		finish();
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	protected void initViews() {
		mFontGroup = (RadioGroup) findViewById(R.id.setting_font);
		mPushBox = (CheckBox) findViewById(R.id.setting_push);
		mOfflineBtn = (Button) findViewById(R.id.setting_offline);
		mOfflineTxt = (TextView) findViewById(R.id.setting_offline_text);
	}

	@Override
	protected void initDatas() {
		// Setting the checks here fires no listener, since installListeners runs after initDatas.
		// The stored level is used as a child index, so with the default level 1 the second
		// RadioButton is checked, and the group's children must be buttons in level order.
		mConfig = new ConfigBean(this);
		((RadioButton) mFontGroup.getChildAt(mConfig.getFrontSize())).setChecked(true);
		mPushBox.setChecked(mConfig.getIsPush());
	}

	@Override
	protected void installListeners() {
		mFontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Turns the checked id back into the child's position, the same index initDatas
				// reads, so the saved level follows the group's order.
				mConfig.setFrontSize(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		mPushBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Each toggle is committed at once, so the flag survives even if the screen closes
				// right after.
				mConfig.setIsPush(isChecked);
			}
		});
		mOfflineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An earlier download is told to stop before a new one takes over the same text
				// view.
				if (mOffline != null) {
					mOffline.SetStop();
				}
				mOffline = new PageOffline(SettingActivity.this, mOfflineTxt);
				// Fetching starts only when RunOfflineList reports true.
				if (mOffline.RunOfflineList()) {
					// RunNext moves on before it fetches, so starting one before the first item
					// fetches every listed article.
					mOffline.setProgress(-1);
					mOffline.RunNext();
				}
			}
		});
	}

	@Override
	protected void uninstallListeners() {
		if (mOffline != null) {
			mOffline.SetStop();
		}
	}
}
