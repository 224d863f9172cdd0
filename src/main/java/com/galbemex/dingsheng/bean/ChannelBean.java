/*
 * Serializable holder for one channel's settings, pairing a display name and ChannelType with
 * numeric ids, a page number, a setting flag and two name strings. Each field has a plain getter
 * and setter with no checks, so any value, null included, is stored as given. Until set, strings
 * are empty, numbers are zero, the flag is false and the ChannelType is null.
 */
package com.galbemex.dingsheng.bean;

import com.galbemex.dingsheng.ChannelType;

import java.io.Serializable;

public class ChannelBean implements Serializable {
	String name = "";
	ChannelType channelType;
	int imgResId = 0;
	int type = 0;
	boolean isSetting = false;
	int classId = 0;
	int page = 0;
	String listname = "";
	String picname = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public ChannelType getChannelType() {
		return channelType;
	}

	public void setChannelType(ChannelType channelType) {
		this.channelType = channelType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSetting() {
		return isSetting;
	}

	public void setSetting(boolean isSetting) {
		this.isSetting = isSetting;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getListname() {
		return listname;
	}

	public void setListname(String listname) {
		this.listname = listname;
	}

	public String getPicname() {
		return picname;
	}

	public void setPicname(String picname) {
		this.picname = picname;
	}

}
