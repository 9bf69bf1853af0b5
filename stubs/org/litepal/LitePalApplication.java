/*
 * Stand-in for LitePal's LitePalApplication: a small replacement for the LitePal ORM's calls
 * this app makes. It keeps the context the stored objects' database is opened from.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {

	private static Context context;

	/**
	 * Keeps the application context. A new context (a new application) makes DataSupport open
	 * the database again from it.
	 */
	public static void initialize(Context context) {
		LitePalApplication.context = context.getApplicationContext();
	}

	/**
	 * The context given to initialize; DataSupport opens the database from it.
	 */
	public static Context getContext() {
		return context;
	}
}
