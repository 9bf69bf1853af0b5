/*
 * Part of the WeChat SDK stand-in: a plain stand-in for the WeChat sign-in and sharing service.
 * sendReq plays the WeChat app, which always agrees: it answers by starting the app's
 * <package>.wxapi.WXEntryActivity with the answer in the intent's extras, and handleIntent reads
 * the answer back from those extras.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

class WeChatApi implements IWXAPI {

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_code";

	private static final int COMMAND_SEND_AUTH = 1;
	private static final int COMMAND_SEND_MESSAGE = 2;

	private final Context context;

	WeChatApi(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (req instanceof SendAuth.Req) {
			intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_SEND_AUTH);
			intent.putExtra(EXTRA_AUTH_CODE, "wxcode-" + UUID.randomUUID().toString());
		} else {
			intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_SEND_MESSAGE);
		}
		intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		BaseResp resp;
		switch (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0)) {
		case COMMAND_SEND_AUTH:
			SendAuth.Resp authResp = new SendAuth.Resp();
			authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
			resp = authResp;
			break;
		case COMMAND_SEND_MESSAGE:
			resp = new SendMessageToWX.Resp();
			break;
		default:
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		handler.onResp(resp);
		return true;
	}
}
