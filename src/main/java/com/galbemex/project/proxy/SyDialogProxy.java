package com.galbemex.project.proxy;

/**
 * Holds the theme that message dialogs are built with.
 */
public class SyDialogProxy {
	private static int mMsgDialogTheme;

	public static void setMsgDialogTheme(int theme) {
		mMsgDialogTheme = theme;
	}
}
