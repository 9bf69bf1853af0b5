/*
 * Holds one list as built by PublicUtils.resolveJsonRankList: id, title, description, image
 * address, and browse, comment and collect counts. Each field is copied directly from the JSON
 * item.
 */
package net.welvetix.app.bean;

/**
 * 榜单
 */
public class Rank {
	private int rankId;
	private String title;
	private String description;
	private String imageUrl;
	private int browseCount;
	private int commentCount;
	private int collectCount;
	/**
	 * Filled only when parsing with taget 1; for other lists it keeps the int default 0.
	 */
	private int rearrangerId;

	public int getRankId() {
		return rankId;
	}

	public void setRankId(int rankId) {
		this.rankId = rankId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getBrowseCount() {
		return browseCount;
	}

	public void setBrowseCount(int browseCount) {
		this.browseCount = browseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public int getRearrangerId() {
		return rearrangerId;
	}

	public void setRearrangerId(int rearrangerId) {
		this.rearrangerId = rearrangerId;
	}
}
