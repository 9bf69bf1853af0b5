/*
 * Registers a new account with a phone number and password, then marks the user as logged in. The
 * button handler validates the form and calls toRegist, which posts the id generated at start-up
 * with the phone number, password and invitation code. A non-null ret in the reply leads to
 * registSuccess. It stores the login state in the shared userInfo preferences, closes
 * LoginActivity through its static handle and opens the profile screen.
 */
package net.welvetix.app.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.welvetix.app.BaseActivity;
import net.welvetix.app.R;
import net.welvetix.app.user.UserInformationActivity;
import net.welvetix.app.utils.PublicUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
	RequestQueue mQueue;
	ProgressDialog pd;
	/**
	 * Generated once in initView, so every retry on this screen sends the same id, and that same
	 * value is saved as uuid on success.
	 */
	String registUUid;
	EditText registName, registPass, registRePass, registInvitation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_regist);

		initView();
	}

	private void initView() {
		pd = new ProgressDialog(RegistActivity.this);
		pd.setMessage("正在注册...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		mQueue = Volley.newRequestQueue(this);
		registUUid = PublicUtils.registUUid();
		ImageView back = (ImageView) findViewById(R.id.back_public);
		back.setOnClickListener(this);
		TextView titlename_public = (TextView) findViewById(R.id.titlename_public);
		titlename_public.setText("注册");
		Button registOk = (Button) findViewById(R.id.registOk);
		registOk.setOnClickListener(this);
		registName = (EditText) findViewById(R.id.welvetixRegistName);
		registPass = (EditText) findViewById(R.id.welvetixRegistPass);
		registRePass = (EditText) findViewById(R.id.welvetixRegistRePass);
		registInvitation = (EditText) findViewById(R.id.welvetixRegistInvitation);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_public:
			finish();
			break;
		// Checks run in order and stop at the first failure: empty phone, phone format, empty
		// password, then mismatched passwords. The invitation code is not checked and may be
		// empty.
		case R.id.registOk:
			if (registName.getText().toString().isEmpty()) {
				Toast.makeText(RegistActivity.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (!PublicUtils
					.matches(registName.getText().toString())) {
				Toast.makeText(RegistActivity.this, "手机号格式不符",
						Toast.LENGTH_SHORT).show();
			} else if (registPass.getText().toString().isEmpty()) {
				Toast.makeText(RegistActivity.this, "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (!registPass.getText().toString()
					.equals(registRePass.getText().toString())) {
				Toast.makeText(RegistActivity.this, "两次密码不一致",
						Toast.LENGTH_SHORT).show();
			} else {
				toRegist();
			}
			break;

		}
	}

	private void registSuccess() {
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("islogining", true);
		ed.putString("uuid", registUUid);
		ed.putString("cellPhone", registName.getText().toString());
		ed.commit();
		// loginActivity is the static field set when LoginActivity built its views. Finishing it
		// here closes the login screen along with this one once registration succeeds.
		LoginActivity.loginActivity.finish();
		Intent intent = new Intent(this, UserInformationActivity.class);
		startActivity(intent);
		finish();
	}

	private void toRegist() {
		pd.show();
		StringRequest sr = new StringRequest(Method.POST,
				"https://app.shop.example/user/register",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The dialog is dismissed before parsing, so it closes even when the
							// reply is not valid JSON.
							pd.dismiss();
							System.out.println("registerActivity:" + response);
							JSONObject jo = new JSONObject(response);
							// A JSON null ret is reported as an existing account. Any non-null
							// value counts as success, whatever it holds.
							if (!"null".equals(jo.get("ret").toString())) {
								registSuccess();
							} else {
								Toast.makeText(RegistActivity.this, "注册失败,账号已存在",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						Toast.makeText(RegistActivity.this, "注册失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", registUUid);
				map.put("loginId", registName.getText().toString());
				map.put("password", registPass.getText().toString());
				map.put("code", registInvitation.getText().toString());
				return map;
			}
		};
		mQueue.add(sr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue, so requests still waiting are no longer dispatched after the screen is
		// gone.
		mQueue.stop();
	}
}
