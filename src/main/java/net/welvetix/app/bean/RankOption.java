/*
 * Serializable holder for one vote option: its id, name, image URL, description, comment count,
 * separate good and bad vote counts, and the id of the rank it belongs to. Being Serializable lets
 * instances travel in a Bundle or Intent extra. No serialVersionUID is declared, so Java derives
 * one from the class's shape, and changing the fields can stop older serialized copies from being
 * read back.
 */
package net.welvetix.app.bean;

import java.io.Serializable;

/**
 * 投票选项类
 */
public class RankOption implements Serializable {
	private int optionId;
	private String optionName;
	private String optionImageUrl;
	private String optionDesc;
	private int commentCount;
	/**
	 * Only the good and bad counts are stored; any total or ratio has to be computed by the
	 * caller.
	 */
	private int goodVoteCount;
	private int badVoteCount;
	/**
	 * Links the option to its rank by id, not by object reference.
	 */
	private int rankId;

	public int getOptionId() {
		return optionId;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionImageUrl() {
		return optionImageUrl;
	}

	public void setOptionImageUrl(String optionImageUrl) {
		this.optionImageUrl = optionImageUrl;
	}

	public String getOptionDesc() {
		return optionDesc;
	}

	public void setOptionDesc(String optionDesc) {
		this.optionDesc = optionDesc;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getGoodVoteCount() {
		return goodVoteCount;
	}

	public void setGoodVoteCount(int goodVoteCount) {
		this.goodVoteCount = goodVoteCount;
	}

	public int getBadVoteCount() {
		return badVoteCount;
	}

	public void setBadVoteCount(int badVoteCount) {
		this.badVoteCount = badVoteCount;
	}

	public int getRankId() {
		return rankId;
	}

	public void setRankId(int rankId) {
		this.rankId = rankId;
	}

}
