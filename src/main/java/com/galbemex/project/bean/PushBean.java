package com.galbemex.project.bean;

/**
 * One entry of the push list, as Gson reads it.
 */
public class PushBean {
	private String push_time = "";
	private int aid;
	private String message = "";
	private String title = "";
	private String description = "";

	public String getPush_time() {
		return push_time;
	}

	public int getAid() {
		return aid;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
