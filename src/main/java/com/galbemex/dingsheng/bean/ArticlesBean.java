/*
 * Holds one article's fields behind getters only. Nothing in the class sets them, so each field
 * stays null, or 0 for click, until something fills it from outside. pics and content are arrays,
 * while image is a single string.
 */
package com.galbemex.dingsheng.bean;

/**
 * One article as the server sends it: paragraphs in content, picture URLs in pics.
 */
public class ArticlesBean {
	private String[] pics;
	private String[] content;
	private String link;
	private String author;
	private String category;
	/**
	 * The only numeric field, so a missing value reads as 0 rather than null.
	 */
	private int click;
	private String comments;
	private String description;
	private String image;
	private String pubDate;
	private String title;

	public String[] getPics() {
		return pics;
	}

	public String[] getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	public String getAuthor() {
		return author;
	}

	public String getCategory() {
		return category;
	}

	public int getClick() {
		return click;
	}

	public String getComments() {
		return comments;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getTitle() {
		return title;
	}
}
