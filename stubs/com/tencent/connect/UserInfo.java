/*
 * Stand-in for the QQ SDK's UserInfo: a plain stand-in for the QQ sign-in service. getUserInfo
 * answers with the signed-in account's nickname, gender and head image from the system
 * properties qq.nickname, qq.gender and qq.figureurl; the answer is posted to the main looper.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject jo = new JSONObject();
		try {
			jo.put("ret", 0);
			jo.put("nickname", System.getProperty("qq.nickname", "QQ用户"));
			jo.put("gender", System.getProperty("qq.gender", "男"));
			jo.put("figureurl_qq_2", System.getProperty("qq.figureurl", "http://images.rankapp.example/img/head/qq.png"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(jo);
			}
		});
	}
}
