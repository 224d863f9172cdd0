/*
 * Holds the push feed address and an article address awaiting an appended aid.
 */
package com.galbemex.dingsheng.push;

public class PushConst {
	public static final String URL_PUSH = "http://notify.app.example/json/ds_android.json";
	public static final String URL_AID = "http://if.wap.example/ifios/show.php?aid=";
}
