/*
 * Saves and reads the image load mode as an int under Contents.MODE in a private preference file
 * named Contents.LOADIMAGEMODESP.
 */
package net.welvetix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {
	/**
	 * 保存设置图片载入模式
	 */
	public static void setImageLoadMode(Context context,int mode){		
		SharedPreferences sp = context.getSharedPreferences(Contents.LOADIMAGEMODESP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(Contents.MODE, mode);
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}
	
	/**
	 * 取出设置的图片载入模式，未设置时返回-1
	 */
	public static int getImageLoadMode(Context context){
		SharedPreferences sp = context.getSharedPreferences(Contents.LOADIMAGEMODESP, Context.MODE_PRIVATE);
		int mode = sp.getInt(Contents.MODE, -1);
		return mode;
	}
}
