/*
 * Stand-in for the QQ SDK's Tencent: a plain stand-in for the QQ sign-in service. login always
 * succeeds as one signed-in account, whose openid comes from the system property qq.openid; the
 * answer is posted to the main looper.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final QQToken qqToken = new QQToken();

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject jo = new JSONObject();
		try {
			jo.put("ret", 0);
			jo.put("openid", System.getProperty("qq.openid", "qq-openid-1"));
			jo.put("access_token", "qq-token-" + UUID.randomUUID().toString());
			jo.put("expires_in", 7776000);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(jo);
			}
		});
		return 0;
	}

	public QQToken getQQToken() {
		return qqToken;
	}
}
