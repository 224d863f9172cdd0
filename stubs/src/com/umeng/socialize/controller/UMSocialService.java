/* Stand-in for Umeng's UMSocialService, written for this project's build (stubs/): the share and
 * comment calls the app makes. */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.controller.listener.SocializeListeners;

/** Share and comment service for one piece of content. */
public interface UMSocialService {

	/** Sets the text that a later share sends. */
	void setShareContent(String text);

	/** Sets the image (by address) that a later share sends. */
	void setShareImage(String imageUrl);

	/** Opens the share panel for the current text and image. */
	void openShare(Activity activity, SocializeListeners.SnsPostListener listener);

	/** Opens the comment screen for this content. */
	void openComment(Activity activity, boolean forceLogin);
}
