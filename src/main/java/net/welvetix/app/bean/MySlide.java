/*
 * Holds one slide: image address, title, link and the id of the list it points to. It also has an
 * id, a description and a sort value that can only be set. Serializable, so slides can be passed
 * whole in Intent extras.
 */
package net.welvetix.app.bean;

import java.io.Serializable;

/**
 * 首页轮播图
 */
public class MySlide implements Serializable {
	private int appSideId;
	private String desc;
	private String imageUrl;
	private String link;
	private int rankId;
	private int sort;
	private String title;

	public void setAppSideId(int appSideId) {
		this.appSideId = appSideId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getRankId() {
		return rankId;
	}

	public void setRankId(int rankId) {
		this.rankId = rankId;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
