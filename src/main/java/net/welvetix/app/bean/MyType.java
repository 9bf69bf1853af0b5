/*
 * List category with an id and a name. Extending LitePal's DataSupport lets each instance be saved
 * to and queried from the local database.
 */
package net.welvetix.app.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 榜单类型
 */
public class MyType extends DataSupport implements Serializable {
	private int typeId;
	private String typeName;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
