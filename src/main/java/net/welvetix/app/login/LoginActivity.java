/*
 * Signs a user in by one of three paths and stores the server's profile in the userInfo
 * preferences. Password login posts the typed account and password. QQ login authorises through
 * the Tencent SDK, reads the QQ profile and posts it to the register endpoint. WeChat login sends
 * an auth request, picks up a stored code in onResume, exchanges it for a token, fetches the
 * profile and posts it the same way. All three paths end in strToJson, which saves the profile,
 * returns result code 12 and closes the screen, and every request shares one Volley queue and one
 * progress dialog.
 */
package net.welvetix.app.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.welvetix.app.BaseActivity;
import net.welvetix.app.R;
import net.welvetix.app.utils.Contents;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	SharedPreferences UserSp;
	SharedPreferences.Editor UserEditor;
	/**
	 * Static handle to the live login screen, set in initView, so RegistActivity can close it
	 * after a successful registration.
	 */
	public static Activity loginActivity;

	IWXAPI api;
	RequestQueue mQueue;
	ProgressDialog pd;
	Tencent mTencent;
	/**
	 * Filled step by step during QQ login: the openid comes from the auth reply and the rest from
	 * the profile reply, and all four are then passed to getUserinfo.
	 */
	String qqOpenId;
	int qqGender;
	String qqNickName;
	String qqHeaderImg;
	EditText loginName, loginPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		initView();
	}

	private void initView() {
		loginActivity = LoginActivity.this;
		pd = new ProgressDialog(LoginActivity.this);
		pd.setMessage("正在登陆...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// The queue is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);
		// RegistActivity writes islogining and uuid to this same userInfo file, so both screens
		// share one login state.
		UserSp = getSharedPreferences("userInfo", MODE_PRIVATE);
		UserEditor = UserSp.edit();
		ImageView back = (ImageView) findViewById(R.id.back_public);
		back.setOnClickListener(this);
		TextView titlename_public = (TextView) findViewById(R.id.titlename_public);
		titlename_public.setText("登录");
		LinearLayout wxLogin = (LinearLayout) findViewById(R.id.wxloginLayout);
		wxLogin.setOnClickListener(this);
		LinearLayout qqLogin = (LinearLayout) findViewById(R.id.qqloginLayout);
		qqLogin.setOnClickListener(this);
		Button welvetixLogin = (Button) findViewById(R.id.welvetixLoginBtn);
		welvetixLogin.setOnClickListener(this);
		Button welvetixRegist = (Button) findViewById(R.id.welvetixRegistBtn);
		welvetixRegist.setOnClickListener(this);
		loginName = (EditText) findViewById(R.id.welvetixLoginName);
		loginPass = (EditText) findViewById(R.id.welvetixLoginPass);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_public:
			finish();
			break;
		case R.id.welvetixLoginBtn:
			welvetixLogin();
			break;
		case R.id.welvetixRegistBtn:
			Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.wxloginLayout:
			wxSend();
			break;
		case R.id.qqloginLayout:
			qqSend();
			break;
		}
	}

	/**
	 * The account is checked before the password, so only the first empty field is reported. No
	 * request is sent until both fields are non-empty.
	 */
	private void welvetixLogin() {
		if (loginName.getText().toString().isEmpty()) {
			Toast.makeText(LoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (loginPass.getText().toString().isEmpty()) {
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			pd.show();
			StringRequest sr = new StringRequest(Method.POST,
					"https://app.shop.example/user/login",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("TAG", response);
							strToJson(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(LoginActivity.this, "登陆失败，请检查网络",
									Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("loginId", loginName.getText().toString());
					map.put("password", loginPass.getText().toString());
					return map;
				}
			};
			mQueue.add(sr);
		}
	}

	//qq登录
	private void qqSend() {
		// A new Tencent instance is made on every tap and kept in mTencent, because
		// getQqLoginUserInfo takes its token from it.
		mTencent = Tencent.createInstance(Contents.QQAPP_ID,
				getApplicationContext());
		mTencent.login(LoginActivity.this, "all", new BaseUiListener() {
			protected void doComplete(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					int ret = jo.getInt("ret");
					// ret 0 means authorisation succeeded; any other value shows a toast and
					// closes the login screen.
					if (ret == 0) {
						qqOpenId = jo.getString("openid");
						getQqLoginUserInfo();
					} else {
						Toast.makeText(LoginActivity.this, "授权失败",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getQqLoginUserInfo() {
		pd.show();
		QQToken qqToken = mTencent.getQQToken();
		UserInfo info = new UserInfo(getApplicationContext(), qqToken);
		info.getUserInfo(new BaseUiListener() {
			protected void doComplete(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					int ret = jo.getInt("ret");
					if (ret == 0) {
						qqHeaderImg=jo.getString("figureurl_qq_2");
						qqNickName=jo.getString("nickname");
						String tempGender=jo.getString("gender");
						// The QQ gender text is mapped to the server's codes: 男 to 1, 女 to 2, and
						// anything else, including an empty value, to 0.
						if("男".equals(tempGender)){
							qqGender=1;
						}else if("女".equals(tempGender)){
							qqGender=2;
						}else{
							qqGender=0;
						}
						// mid is the stored uuid, or an empty string when none has been saved yet.
						getUserinfo(UserSp.getString("uuid", ""), qqNickName, qqGender, qqHeaderImg, qqOpenId);
					} else {
						Toast.makeText(LoginActivity.this, "获取用户信息失败",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 发起微信登录授权请求
	private void wxSend() {
		// This call only launches WeChat. The result comes back through onResume, which reads the
		// code from the loginwx preferences.
		api = WXAPIFactory.createWXAPI(this, Contents.WXAPP_ID, false);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "welvetix";
		api.sendReq(req);
	}

	/**
	 * Exchanges the WeChat authorisation code for an access token and openid, then hands both to
	 * getWxUserInfo. A missing field or a network error shows 授权失败0 and hides the dialog.
	 */
	private void getData(String code) {
		pd.show();
		StringRequest sr = new StringRequest(
				"https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ Contents.WXAPP_ID + "&secret="
						+ "YOUR_WX_APP_SECRET" + "&code=" + code
						+ "&grant_type=authorization_code",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							String access_token = jo.getString("access_token");
							String openid = jo.getString("openid");
							getWxUserInfo(access_token, openid);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "授权失败0",
									Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LoginActivity.this, "授权失败0",
								Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
				});
		mQueue.add(sr);
	}

	/*
	 * 获取用户信息
	 */
	private void getWxUserInfo(String access_token, String openid) {
		StringRequest infosr = new StringRequest(
				"https://api.weixin.qq.com/sns/userinfo?access_token="
						+ access_token + "&openid=" + openid,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TOG", response);
						String temp;
						try {
							// Volley decodes a body with no declared charset as ISO-8859-1.
							// Turning the string back into those bytes and decoding them as UTF-8
							// restores multi-byte text such as the nickname.
							temp = new String(response.getBytes("ISO-8859-1"),
									"utf-8").trim();
							getUserInfoJson(temp);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LoginActivity.this, "授权失败1",
								Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
				});
		mQueue.add(infosr);
	}

	
	/*
	 * 判断登录结果，并进行记录
	 */
	private void strToJson(String response) {
		try {
			// The dialog is dismissed first, so it closes even if parsing then fails.
			pd.dismiss();
			JSONObject retJo = new JSONObject(response);
			// A JSON null ret prints as the string null and means the login was rejected. A
			// missing ret key throws and is only logged.
			if (!"null".equals(retJo.get("ret").toString())) {
				JSONObject jo = retJo.getJSONObject("ret");
				UserEditor.putString("uuid", jo.getString("memberId"));
				UserEditor.putBoolean("islogining", true);
				UserEditor.putString("nickName", jo.getString("nickName"));
				UserEditor.putInt("credit", jo.getInt("credit"));
				// 性别转为中文：1 帅哥，2 美女，0 神秘
				if (jo.getInt("gender") == 1) {
					UserEditor.putString("gender", "帅哥");
				} else if (jo.getInt("gender") == 2) {
					UserEditor.putString("gender", "美女");
				} else if (jo.getInt("gender") == 0) {
					UserEditor.putString("gender", "神秘");
				}
				// A gender code other than 0, 1 or 2 writes no gender, so any earlier saved value
				// stays.
				UserEditor.putString("headerUrl", jo.getString("headerUrl"));
				UserEditor.putString("address", jo.getString("address"));
				UserEditor.putString("cellPhone", jo.getString("cellPhone"));
				UserEditor.putString("realName", jo.getString("realName"));
				UserEditor.putString("age", jo.getString("age"));
				UserEditor.putString("city", jo.getString("city"));
				// commit writes synchronously, so the profile is stored before the caller receives
				// result code 12.
				UserEditor.commit();
				Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Result code 12 tells the launching screen that login succeeded; the intent
				// carries no extras.
				setResult(12, intent);
				finish();
			} else {
				Toast.makeText(LoginActivity.this, "登陆失败",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared last step of QQ and WeChat login. It posts the third-party profile plus the stored
	 * uuid to the register endpoint, and strToJson handles the reply just as it does for a
	 * password login.
	 */
	private void getUserinfo(final String mid, final String nickname,
			final int sex, final String image, final String openid) {
		StringRequest infosr = new StringRequest(Method.POST,
				"http://app.shop.example/register", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						strToJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LoginActivity.this, "服务器失败",
								Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", mid);
				map.put("nickname", nickname);
				// gender is sent as text: 0, 1 or 2 for QQ, and the sex value exactly as WeChat
				// returned it.
				map.put("gender", sex + "");
				map.put("img", image);
				map.put("openid", openid);
				return map;
			}
		};
		mQueue.add(infosr);
	}
	/**
	 * Parses the WeChat profile. Bad JSON or any missing field shows 授权失败1 and hides the dialog
	 * instead of posting.
	 */
	private void getUserInfoJson(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			String nickname = jo.getString("nickname");
			int sex = jo.getInt("sex");
			String image = jo.getString("headimgurl");
			String mid = UserSp.getString("uuid", "");
			String openid = jo.getString("openid");
			getUserinfo(mid, nickname, sex, image, openid);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(LoginActivity.this, "授权失败1",
					Toast.LENGTH_SHORT).show();
			pd.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("loginwx", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// onResume runs each time the screen returns to the front, so islogin is reset after every
		// read and a stored code is exchanged only once. An empty code is skipped but still clears
		// the flag.
		boolean isLogin = sp.getBoolean("islogin", false);
		if (isLogin) {
			String code = sp.getString("code", "");
			if (!code.equals("")) {
				getData(code);
			}
			ed.putBoolean("islogin", false);
			ed.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After the queue stops, requests still waiting in it are no longer dispatched.
		mQueue.stop();
	}

	/**
	 * Adapts the Tencent callback. onComplete turns the response into a string for doComplete,
	 * which does nothing unless overridden. onError and onCancel only log and leave the dialog as
	 * it is.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			Log.i("TAG", "onComplete");
			doComplete(response.toString());
		}

		protected void doComplete(String values) {

		}

		@Override
		public void onError(UiError error) {
			Log.i("tag", "onError:" + error);
		}

		@Override
		public void onCancel() {
			Log.i("tag", "onCancel");
		}
	}
}
