/*
 * Stand-in for LitePal's ClusterQuery: a small replacement for the LitePal ORM's calls this app
 * makes. It holds the conditions given to DataSupport.where until find runs them.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

	private final String[] conditions;

	ClusterQuery(String[] conditions) {
		this.conditions = conditions;
	}

	/**
	 * The stored objects of the class that meet the conditions, in the order they were saved.
	 */
	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.query(modelClass, conditions);
	}
}
