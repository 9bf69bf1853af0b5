/*
 * Shows the personal center screen and finishes a WeChat OAuth login whose authorization code is
 * read from the "loginwx" preferences on each resume. The code is used once. getData,
 * getWxUserInfo, getUserInfoJson and getUserinfo then chain Volley requests: first the code is
 * exchanged for an access token and openid, then the WeChat profile is fetched, then that profile
 * is POSTed to the app server's register endpoint. A successful register reply fills the header
 * views and is cached in the "userInfo" preferences. Its "islogining" flag decides on later
 * resumes whether the login prompt or the profile row is shown. All requests go through one queue,
 * which is stopped in onDestroy.
 */
package net.welvetix.app.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.welvetix.app.BaseActivity;
import net.welvetix.app.MyAttentionActivity;
import net.welvetix.app.MyRankActivity;
import net.welvetix.app.R;
import net.welvetix.app.integralmall.MallExchangeActivity;
import net.welvetix.app.login.LoginActivity;
import net.welvetix.app.setting.SettingActivity;
import net.welvetix.app.utils.PublicUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity {
	/**
	 * Set to this activity in initView; the anonymous Volley callbacks use it for toasts and
	 * intents.
	 */
	Context context;

	// 用户头像
	ImageView userImage;
	RequestQueue mQueue;
	RelativeLayout messageLayout, manageLayout,guanzhuLayout, settingLayout,center_shopping,mallLayout;
	LinearLayout UserloginLayout;
	TextView center_name, center_score;
	ProgressDialog pd;
	/**
	 * Backing store for the cached login, read by onResume and written by getUserinfo and
	 * updateCredit through the single editor below.
	 */
	SharedPreferences UserSp;
	SharedPreferences.Editor UserEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_usercenter);
		initView();
	}

	private void initView() {
		context = this;
		// Prepared here but only shown once the WeChat profile response arrives in getWxUserInfo.
		pd = new ProgressDialog(this);
		pd.setMessage("正在登陆...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);

		UserSp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// One editor is reused for every write; values only reach storage when commit is called.
		UserEditor = UserSp.edit();

		mQueue = Volley.newRequestQueue(context);

		ImageView back = (ImageView) findViewById(R.id.back_public);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlename_public);
		title.setText("个人中心");
		// 布局内容
		messageLayout = (RelativeLayout) findViewById(R.id.center_message);
		manageLayout = (RelativeLayout) findViewById(R.id.center_manage);
		guanzhuLayout = (RelativeLayout) findViewById(R.id.center_guanzhu);
		settingLayout = (RelativeLayout) findViewById(R.id.center_setting);
		UserloginLayout = (LinearLayout) findViewById(R.id.UserloginLayout);
		center_shopping = (RelativeLayout)findViewById(R.id.center_shopping);
		
		mallLayout = (RelativeLayout)findViewById(R.id.center_mall);
		mallLayout.setOnClickListener(this);

		center_name = (TextView) findViewById(R.id.center_name);
		center_score = (TextView) findViewById(R.id.center_score);
		userImage = (ImageView) findViewById(R.id.center_userImage);
		// 为布局设置监听对象
		messageLayout.setOnClickListener(this);
		manageLayout.setOnClickListener(this);
		guanzhuLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		UserloginLayout.setOnClickListener(this);
		center_shopping.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_public:
			finish();
			break;
		case R.id.UserloginLayout:
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.center_message:
			Intent intent1 = new Intent(context, UserInformationActivity.class);
			startActivity(intent1);
			break;
		case R.id.center_manage:
			// 我的等级
			Intent intent2 = new Intent(context, MyRankActivity.class);
			// Passes an empty uuid when no login has stored one yet.
			intent2.putExtra("uuid", UserSp.getString("uuid", ""));
			startActivity(intent2);
			break;
		case R.id.center_guanzhu:
			Intent intent3 = new Intent(context, MyAttentionActivity.class);
			startActivity(intent3);
			break;
		case R.id.center_mall:
			// 积分商城
			Intent intent6 = new Intent(context, MallExchangeActivity.class);
			startActivity(intent6);
			break;
		case R.id.center_shopping:
			//我的购物车
			Intent intent5 = new Intent(context,UserShoppingCart.class);
			startActivity(intent5);
			break;
		case R.id.center_setting:
			Intent intent4 = new Intent(context, SettingActivity.class);
			startActivity(intent4);
			break;

		}
	}

	private void send() {
		// 打开注册接口
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// 发送认证信息
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "welvetix";
		api.sendReq(req);
	}

	/**
	 * Exchanges the authorization code for an access token and openid with a GET, then hands both
	 * to getWxUserInfo. If either key is missing from the reply, getString throws and the failure
	 * toast is shown instead.
	 */
	private void getData(String code) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ "YOUR_WECHAT_APP_ID"
				+ "&secret="
				+ "YOUR_WECHAT_APP_SECRET"
				+ "&code="+code+"&grant_type=authorization_code";
		StringRequest sr = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 返回 json 获取到 access_token 和 openid
						try {
							JSONObject jo = new JSONObject(response);
							String access_token = jo.getString("access_token");
							String openid = jo.getString("openid");
							
							getWxUserInfo(access_token, openid);
							

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "授权失败0", Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "授权失败0", Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
				});
		mQueue.add(sr);
	}
	
	private void getWxUserInfo(String access_token,String openid){
		// Second step of the chain: fetches the WeChat profile with the token and openid from
		// getData.
		String infoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
		StringRequest infosr = new StringRequest(infoUrl,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// 返回 json 获取到 用户信息
				Log.i("TOG", response);
				pd.show();
				try {
					// Volley's StringRequest decodes with the charset named in the response
					// headers and falls back to ISO-8859-1. Taking the ISO-8859-1 bytes back and
					// decoding them as UTF-8 restores multi-byte text such as Chinese nicknames in
					// that fallback case.
					String temp = new String(response.getBytes("ISO-8859-1"),"utf-8").trim();
					//截取返回信息，获取用户信息
					getUserInfoJson(temp);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "授权失败1", Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
		});
		mQueue.add(infosr);
	}
	
	//Post
	private void getUserinfo(final String mid,final String nickname,final int sex,final String image,final String openid){
		// Last step of the chain: posts the WeChat profile to the app server, which answers with
		// the member record under "ret". The mid field carries the cached uuid, so it is empty on
		// a first login.
		String infoUrl = "http://app.example/register";
		StringRequest infosr = new StringRequest(Request.Method.POST,infoUrl,new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// Dismissed before parsing so the dialog closes even when the reply is
							// malformed.
							pd.dismiss();
							JSONObject RetJo = new JSONObject(response);
							// A JSON null or the string "null" under "ret" means login failed. A
							// reply without "ret" throws into the catch below, with no toast.
							if (!"null".equals(RetJo.get("ret").toString())) {
								// The views are updated before anything is stored. If a later key
								// such as "address" is missing, the exception skips commit, and
								// the screen then shows data that was never cached.
								UserloginLayout.setVisibility(View.GONE);
								messageLayout.setVisibility(View.VISIBLE);
								JSONObject jo = RetJo.getJSONObject("ret");
								center_name.setText(jo
										.getString("nickName"));
								center_score.setText("积分:"
										+ jo.getInt("credit"));
								ImageLoader.getInstance().displayImage(
										"http://images.example/"+jo.getString("headerUrl"),
										userImage);
								// The memberId stored as "uuid" is what MyRankActivity receives
								// and what the next login sends as mid.
								UserEditor.putString("uuid",
										jo.getString("memberId"));
								// This flag makes onResume show the profile row instead of the
								// login prompt.
								UserEditor.putBoolean("islogining", true);
								UserEditor.putString("nickName",
										jo.getString("nickName"));
								UserEditor.putInt("credit",
										jo.getInt("credit"));
								// Maps gender 1, 2 and 0 to display labels. Any other value writes
								// nothing, so an earlier stored gender stays.
								if (jo.getInt("gender") == 1)
									UserEditor.putString("gender", "帅哥");
								else if (jo.getInt("gender") == 2)
									UserEditor.putString("gender", "美女");
								else if (jo.getInt("gender") == 0)
									UserEditor.putString("gender", "神秘");
								UserEditor.putString("headerUrl",
										jo.getString("headerUrl"));
								UserEditor.putString("address",
										jo.getString("address"));
								UserEditor.putString("cellPhone",
										jo.getString("cellPhone"));
								UserEditor.putString("realName",jo.getString("realName"));
								UserEditor.putString("age", jo.getString("age"));
								UserEditor.putString("city", jo.getString("city"));
								UserEditor.commit();							
								Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT)
								.show();
						pd.dismiss();
					}
				}){
					//设置参数
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						
						// Sent as form fields; the int gender becomes its decimal text, for
						// example 2 becomes "2".
						Map<String, String> map = new HashMap<String, String>();
						map.put("mid",mid);
						map.put("nickname",nickname);
						map.put("gender",sex+"");
						map.put("img",image);
						map.put("openid",openid);
						
						return map;
					}
					
		};
		mQueue.add(infosr);
	}
	
	/**
	 * Parses the re-decoded profile and forwards nickname, sex, headimgurl and openid to
	 * getUserinfo. Any missing key or bad JSON shows the failure toast and closes the dialog.
	 */
	private void getUserInfoJson(String json){
		try {
			JSONObject jo = new JSONObject(json);
			getUserinfo(UserSp.getString("uuid", ""), jo.getString("nickname"), jo.getInt("sex"), jo.getString("headimgurl"), jo.getString("openid"));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "授权失败1", Toast.LENGTH_SHORT).show();
			pd.dismiss();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取code登录用户信息，发送Get请求
		SharedPreferences sp = getSharedPreferences("loginwx", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The flag is cleared even when the code is empty, so each stored code is sent at most
		// once.
		if (sp.getBoolean("islogin", false)) {
			String code = sp.getString("code", "");
			if (!code.equals(""))
				getData(code);
			editor.putBoolean("islogin", false);
			editor.commit();
		}
		// Without the login flag only the login prompt is visible.
		if (!UserSp.getBoolean("islogining", false)) {
			UserloginLayout.setVisibility(View.VISIBLE);
			messageLayout.setVisibility(View.GONE);
		} else {
			//更新当前用户名和积分
			UserloginLayout.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
			center_name.setText(UserSp.getString("nickName", ""));
			// The cached credit is shown immediately; updateCredit then replaces it with the
			// server's value when the request succeeds.
			center_score.setText("积分：" + UserSp.getInt("credit", 0));
			updateCredit();
			// With no cached header path the URL is just the base prefix, and the default head
			// image is set afterwards.
			ImageLoader.getInstance().displayImage(
					"http://images.example/"
							+ UserSp.getString("headerUrl", ""), userImage);
			if(UserSp.getString("headerUrl", "").equals(""))
				userImage.setImageResource(R.drawable.gm_default_head);
		}
	}
	
	/**
	 * Fetches the current credit for the stored member id. A numeric "ret" is shown and cached. A
	 * null "ret" or a network error shows the cached value instead. A JSON error leaves the text
	 * as it was.
	 */
	private void updateCredit(){
		String url = "http://app.example/user/credit?mid="+PublicUtils.getUuid(context);
		StringRequest sr = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					if(!"null".equals(jo.get("ret").toString())){
						center_score.setText("积分："+jo.getInt("ret"));
						UserEditor.putInt("credit", jo.getInt("ret"));
						UserEditor.commit();
					}else{
						center_score.setText("积分："+UserSp.getInt("credit", 0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				center_score.setText("积分："+UserSp.getInt("credit", 0));
			}
		});
		mQueue.add(sr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads when the screen is destroyed.
		mQueue.stop();
	}
}
