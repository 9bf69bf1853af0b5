/*
 * Shows one shop item from a Shop passed in the arguments (along with a rankId) and handles
 * collecting it and opening its buy page. Tapping the collect icon posts a request when logged in.
 * Otherwise it starts LoginActivity with request code 40, and when result code 12 comes back it
 * retries the collect. A "true" ret flips the local collected flag, the icon and the count.
 * Tapping the image or the price opens the buy URL in WebViewActivity, first queuing a credit
 * request when the user is logged in.
 */
package net.welvetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import net.welvetix.app.bean.Shop;
import net.welvetix.app.login.LoginActivity;
import net.welvetix.app.utils.AddCreditService;
import net.welvetix.app.utils.Contents;
import net.welvetix.app.utils.PublicUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionsShopFragment extends Fragment implements View.OnClickListener {

	Shop mShop;
	RequestQueue mQueue;
	int rankId;
	ImageView shop_collect;
	TextView collectNum;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle b = getArguments();
		mQueue = Volley.newRequestQueue(getActivity());
		mShop = (Shop) b.getSerializable("shop");
		rankId = b.getInt("rankId");
		View v = inflater.inflate(R.layout.gm_options_shop_itemview, container,
				false);
		TextView shops_name = (TextView) v.findViewById(R.id.shops_name);
		ImageView shops_image = (ImageView) v.findViewById(R.id.shops_image);
		Button shops_pic = (Button) v.findViewById(R.id.shops_pic);
		TextView shops_desc = (TextView) v.findViewById(R.id.shops_desc);
		shop_collect = (ImageView) v.findViewById(R.id.shop_collect);
		collectNum = (TextView) v.findViewById(R.id.shop_collectNums);

		// Concatenating with an empty string turns the numeric count into text for setText.
		collectNum.setText(mShop.getCollectNums() + "");
		shop_collect.setOnClickListener(this);
		// Only the collected state changes the icon; otherwise the layout's default image stays.
		if (mShop.isCollect()) {
			shop_collect.setImageResource(R.drawable.fav_collected);
		}
		shops_name.setText(mShop.getTitle());
		shops_pic.setText("￥" + mShop.getPrice());
		shops_desc.setText(mShop.getDescriptionText());
		ImageLoader.getInstance().displayImage(
				"http://images.rankapp.example/" + mShop.getImgUrl(), shops_image,
				PublicUtils.getDisplayImageOptions());
		shops_image.setOnClickListener(this);
		shops_pic.setOnClickListener(this);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PublicUtils.stopQueue(mQueue);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录成功后继续收藏
		if (requestCode == 40 && resultCode == 12) {
			collectShop();
		}
	}

	private void collectShop() {
		// The same endpoint serves both collecting and uncollecting; changeCollectState decides
		// the direction from the local flag once the server answers "true".
		StringRequest sr = new StringRequest(Request.Method.POST,
				"http://app.rankapp.example/good/" + mShop.getShopId() + "/collect",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						changeCollectState(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "收藏失败，请检查网络", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", PublicUtils.getUuid(getActivity()));
				return map;
			}

		};
		mQueue.add(sr);
	}

	/**
	 * Parses the reply's "ret". When it is "true", the current local state is inverted; for
	 * example, a collected shop with 5 collects becomes uncollected with 4. Any other ret shows a
	 * failure toast, and a parse error is only logged, leaving the UI unchanged.
	 */
	private void changeCollectState(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if ("true".equals(jsonObject.get("ret").toString())) {
				if (mShop.isCollect()) {
					shop_collect.setImageResource(R.drawable.fav_collect_pressed);
					mShop.setCollectNums(mShop.getCollectNums() - 1);
					collectNum.setText(mShop.getCollectNums() + "");
					mShop.setCollect(false);
				} else {
					shop_collect.setImageResource(R.drawable.fav_collected);
					mShop.setCollectNums(mShop.getCollectNums() + 1);
					collectNum.setText(mShop.getCollectNums() + "");
					mShop.setCollect(true);
				}
			} else {
				Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shops_image:
			IntentToWebView();
			break;
		case R.id.shop_collect:
			// Logged-in users collect immediately; others log in first and the collect resumes in
			// onActivityResult.
			if (PublicUtils.getIsLogining(getActivity())) {
				collectShop();
			} else {
				Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intentLogin, 40);
			}
			break;
		case R.id.shops_pic:
			IntentToWebView();
			break;
		}
	}

	/**
	 * The credit request is sent only for logged-in users, and getShopId must hold a decimal
	 * integer because it is parsed with Integer.parseInt. The web page opens whether or not the
	 * user is logged in.
	 */
	private void IntentToWebView() {
		if (PublicUtils.getIsLogining(getActivity())) {
			mQueue.add(AddCreditService.addCredit(getActivity(),
					PublicUtils.getUuid(getActivity()), Contents.CLICK_SHOP,
					Integer.parseInt(mShop.getShopId())));
		}
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("url", mShop.getBuyUrl());
		intent.putExtra("title", mShop.getTitle());
		startActivity(intent);
	}
}
