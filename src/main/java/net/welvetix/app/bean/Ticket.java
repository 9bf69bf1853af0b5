/*
 * Ticket is a local LitePal record: extending DataSupport gives it database save and query calls.
 * It pairs a uuid with a rank id and an option id, plus a boolean tag that is stored as its own
 * column.
 */
package net.welvetix.app.bean;

import org.litepal.crud.DataSupport;

/**
 * 用户投票令牌
 */
public class Ticket extends DataSupport {

	private String uuid;
	private int rankId;
	private int optionId;

	private boolean tag;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getRankId() {
		return rankId;
	}

	public void setRankId(int rankId) {
		this.rankId = rankId;
	}

	public int getOptionId() {
		return optionId;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public boolean isTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}

}
