/*
 * Stand-in for the WeChat SDK's WXAPIFactory: a plain stand-in for the WeChat sign-in and
 * sharing service. Makes the app's line to WeChat; the app id and the signature flag are not
 * checked.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WeChatApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WeChatApi(context);
	}
}
