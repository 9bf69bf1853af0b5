/*
 * Receives WeChat SDK callbacks. handleIntent hands the intent to onReq or onResp, and the
 * activity finishes when it returns false. onResp branches on the static flag Contents.isWXLogin.
 * In login mode, a successful auth response stores its code in the "loginwx" prefs for the login
 * screen to read. Otherwise, a successful Timeline share by a logged-in user sends one credit
 * request through Volley, and the flags are reset so the next response counts as a login unless a
 * sharer sets them again.
 */
package net.welvetix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.welvetix.app.utils.AddCreditService;
import net.welvetix.app.utils.Contents;
import net.welvetix.app.utils.PublicUtils;

/**
 * 微信回调：登录授权（Contents.isWXLogin 为 true）时保存 code，分享（Contents.isWXLogin 为 false）成功时加积分
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Contents.WXAPP_ID, false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the callback being handled now.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (Contents.isWXLogin) {
			// 登录授权，保存code供登录页面获取用户信息
			if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
				String code = ((SendAuth.Resp) resp).code;
				// A null or empty code is dropped, so "islogin" stays as it was.
				if (code != null && !code.equals("")) {
					SharedPreferences sp = getSharedPreferences("loginwx", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("islogin", true);
					editor.putString("code", code);
					editor.commit();
				}
			}
		} else {
			// 分享到朋友圈成功，登录用户加积分
			if (resp.errCode == BaseResp.ErrCode.ERR_OK && Contents.isWXSceneTimeline
					&& PublicUtils.getIsLogining(this)) {
				RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
				// isResetShare picks the RESETANDSHARE credit type over SHARE_RANK, and
				// shareRankId names the rank that was shared.
				mQueue.add(AddCreditService.addCredit(getApplicationContext(), PublicUtils.getUuid(this),
						Contents.isResetShare ? Contents.RESETANDSHARE : Contents.SHARE_RANK, Contents.shareRankId));
			}
			Contents.isWXLogin = true;
			Contents.isWXSceneTimeline = false;
		}
		// The activity finishes after every response on both branches, so it never stays on
		// screen.
		finish();
	}
}
