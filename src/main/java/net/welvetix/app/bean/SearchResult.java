/*
 * One saved search term, stored in the local database through LitePal's DataSupport.
 */
package net.welvetix.app.bean;

import org.litepal.crud.DataSupport;

/**
 * 搜索记录
 */
public class SearchResult extends DataSupport {
	private String note;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
