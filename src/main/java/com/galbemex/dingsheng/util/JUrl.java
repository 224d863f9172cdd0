package com.galbemex.dingsheng.util;

/**
 * Addresses of the news backend.
 */
public class JUrl {
	public static String getChannelUrl(int classId, int page) {
		return "http://api.example/ifapp/list.php?classid=" + classId + "&page=" + page;
	}
}
