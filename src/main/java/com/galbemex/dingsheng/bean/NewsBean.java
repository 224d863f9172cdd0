/*
 * Mutable carrier for one news row, with a plain getter and setter for every field and no checks,
 * so any value, null included, can replace the empty defaults. Being Serializable lets a whole
 * bean travel as an Intent extra, as the tests do under the key "bean", and the receiving screen
 * gets a copy.
 */
package com.galbemex.dingsheng.bean;

import java.io.Serializable;

/**
 * One stored news row: the list JSON's fields and the tablenews columns share these names. Strings
 * start empty and numbers at 0, so a bean made from an aid alone has an empty title.
 */
public class NewsBean implements Serializable {
	private String title = "";
	/**
	 * The article id the backend knows the row by, distinct from the table's own _id key, which
	 * has no field here.
	 */
	private int aid;
	private String description = "";
	private String image = "";
	private String pubDate = "";
	private String category = "";
	private String author = "";
	private String comments = "";
	private String link = "";
	/**
	 * Content and pics are single strings here, unlike the arrays ArticlesBean carries, matching
	 * the text columns of the same names.
	 */
	private String content = "";
	private String pics = "";
	private int click;
	private int favorite;
	/**
	 * ArticleTest expects 999 here once an article's body has been fetched and stored, and a bean
	 * that is only opened keeps 0.
	 */
	private int loadstate;
	private int type;
	private String channel = "";
	private int page;
	private int isslide;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAid() {
		return aid;
	}

	/**
	 * ArticleTest builds a bean from this setter alone to open an article by its id.
	 */
	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public int getClick() {
		return click;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getLoadstate() {
		return loadstate;
	}

	public void setLoadstate(int loadstate) {
		this.loadstate = loadstate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getIsslide() {
		return isslide;
	}

	public void setIsslide(int isslide) {
		this.isslide = isslide;
	}
}
