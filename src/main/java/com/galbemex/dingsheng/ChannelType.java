/*
 * Fixed catalogue of news channels. Each constant carries a display name, a code string, an icon
 * resource, a class id and a type number. App.initChannel copies every constant into a ChannelBean
 * in declaration order.
 */
package com.galbemex.dingsheng;

import com.ziso.dsnews.R;

public enum ChannelType {

	// 频道名称, 频道对应字符串代号, 图标, 类别id, 类型
	TouTiaoJingXuan("头条精选", "toutiaojingxuan", R.drawable.jingxuan_icon, 0, 2),
	JunShi("军事", "junshi", R.drawable.junshi_icon, 2, 0),
	ReDian("热点", "redian", R.drawable.hot_icon, 3, 0),
	WaiMei("外媒", "waimei", R.drawable.foreign_media_icon, 4, 0),
	TuWen("图文", "tuwen", R.drawable.picture_icon, 5, 1),
	SheHui("社会", "shehui", R.drawable.shehui_icon, 6, 0),
	LiShi("历史", "lishi", R.drawable.history_icon, 7, 0),
	YuLe("娱乐", "yule", R.drawable.yule_icon, 8, 0),
	JunMi("军迷", "junmi", R.drawable.fans_icon, 9, 0),
	/**
	 * Class ids are not contiguous: the list skips 1 and 10, so code must not treat a class id as
	 * an ordinal.
	 */
	ZhanLue("战事", "zhanlue", R.drawable.zhanlue_icon, 11, 0),
	TaiWan("台湾", "taiwan", R.drawable.taiwan_icon, 12, 0),
	QiWen("奇闻", "qiwen", R.drawable.qiwen_icon, 13, 0),
	XiaoHua("笑话","xiaohua",R.drawable.joke_icon,14,0);

	private String name;
	private String str;
	private int imgId;
	private int classId;
	private int type;

	/**
	 * Arguments follow the order in the comment above the constants: name, code, icon, class id,
	 * type.
	 */
	ChannelType(String name, String str, int imgId, int classId, int type) {
		this.name = name;
		this.str = str;
		this.imgId = imgId;
		this.classId = classId;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getStr() {
		return str;
	}

	public int getImgId() {
		return imgId;
	}

	public int getClassId() {
		return classId;
	}

	public int getType() {
		return type;
	}

}
