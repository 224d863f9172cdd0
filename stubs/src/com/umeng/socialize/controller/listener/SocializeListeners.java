/* Stand-in for Umeng's SocializeListeners, written for this project's build (stubs/): holder of the
 * social callback types. */
package com.umeng.socialize.controller.listener;

/** Holder of the social callback interfaces. */
public class SocializeListeners {

	private SocializeListeners() {
	}

	/** Callback for the result of a share; the stand-in service never calls it. */
	public interface SnsPostListener {
	}
}
