/*
 * Shows the signed-in user's favourited goods in a list and lets them open or remove each item. On
 * creation, initView wires the views and adapter, then initData sends one GET request whose
 * response strToJson parses into the shops list before the adapter is refreshed. The shops list is
 * shared by the parser, the adapter, the row delete listener and the item click listener. A row's
 * delete icon posts to the server and removes the item locally. Tapping a row opens
 * WebViewActivity with that item's buy link, and onDestroy stops the request queue.
 */
package net.welvetix.app.user;

import static net.welvetix.app.utils.Contents.IMAGEURL;
import static net.welvetix.app.utils.Contents.URL;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvetix.app.BaseActivity;
import net.welvetix.app.R;
import net.welvetix.app.WebViewActivity;
import net.welvetix.app.bean.Shop;
import net.welvetix.app.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserShoppingCart extends BaseActivity implements OnClickListener {
	RequestQueue mQueue;
	DisplayImageOptions options;
	ProgressBar pb;
	public ShopCartAdapter adapter;
	ListView shopLv;
	LinearLayout emptyll;

	/**
	 * Backing list for the adapter, filled by strToJson and shrunk by the delete listener;
	 * ListView positions index straight into it, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	List<Shop> shops;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_shopping_cart);
		initView();
	}

	private void initView() {
		shops = new ArrayList<Shop>();
		mQueue = Volley.newRequestQueue(this);
		options = PublicUtils.getDisplayImageOptions();

		ImageView back = (ImageView) findViewById(R.id.back_public);
		TextView title = (TextView) findViewById(R.id.titlename_public);

		pb = (ProgressBar) findViewById(R.id.pb_public);
		// The spinner stays visible until the request either succeeds or fails; both callbacks
		// hide it.
		pb.setVisibility(View.VISIBLE);

		shopLv = (ListView) findViewById(R.id.shop_cart_list);
		emptyll = (LinearLayout) findViewById(R.id.shop_cart_empty);

		shopLv.setOnItemClickListener(new MyOnItemClickListener());

		title.setText("我收藏的商品");
		back.setOnClickListener(this);

		adapter = new ShopCartAdapter();
		shopLv.setAdapter(adapter);

		// Runs after the adapter is attached, so the response callback refreshes an adapter the
		// list is already using.
		initData();
	}

	private void initData() {
		// Without a method argument StringRequest sends a GET, so the user id from
		// PublicUtils.getUuid travels as the mid query parameter.
		StringRequest sr = new StringRequest(URL + "user/collect_good?mid="
				+ PublicUtils.getUuid(UserShoppingCart.this),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						strToJson(response);
						// Refresh only after parsing, because strToJson adds to shops without
						// notifying the adapter.
						adapter.notifyDataSetChanged();
						pb.setVisibility(View.GONE);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserShoppingCart.this, "获取失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.GONE);
					}
				});
		mQueue.add(sr);
	}

	private void strToJson(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			// A ret value whose string form is "null" means the user has no favourites, so the
			// empty layout replaces the list; any other value is read as an array of item objects.
			if (!"null".equals(jo.getString("ret"))) {
				JSONArray ja = jo.getJSONArray("ret");
				// If an item lacks a field, getString or getLong throws, ending the loop; items
				// added before it are kept and still shown.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject job = ja.getJSONObject(i);
					Shop shop = new Shop();
					shop.setShopId(job.getString("shopId"));
					shop.setTitle(job.getString("title"));
					// getLong drops any fraction, so a price of 19.9 is stored as 19.
					shop.setPrice(job.getLong("price"));
					shop.setBuyUrl(job.getString("buyUrl"));
					shop.setImgUrl(job.getString("imgUrl"));
					shop.setDescriptionText(job.getString("descriptionText"));
					shops.add(shop);
				}
			} else {
				emptyll.setVisibility(View.VISIBLE);
				shopLv.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_public:
			finish();
			break;

		default:
			break;
		}
	}

	private class ShopCartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shops.size();
		}

		@Override
		public Object getItem(int position) {
			return shops.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever an earlier item is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated only when none can be recycled; its child views are cached
			// in a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(UserShoppingCart.this,
						R.layout.gm_shopping_cart_item, null);
				holder = new ViewHolder();
				holder.shopImage = (ImageView) convertView
						.findViewById(R.id.shopping_cart_image);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.shopping_cart_name);
				holder.shopPrice = (TextView) convertView
						.findViewById(R.id.shopping_cart_price);
				holder.shopDesc = (TextView) convertView
						.findViewById(R.id.shopping_cart_desc);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.shopping_cart_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Shop mShop = shops.get(position);
			holder.shopName.setText(mShop.getTitle());
			holder.shopPrice.setText("￥" + mShop.getPrice());
			holder.shopDesc.setText(mShop.getDescriptionText());
			ImageLoader.getInstance().displayImage(IMAGEURL + mShop.getImgUrl(),
					holder.shopImage, options);
			// A new listener is set on every bind because a recycled row may now show a different
			// shop.
			holder.delete.setOnClickListener(new listener(mShop.getShopId()));
			return convertView;
		}

		private class ViewHolder {
			ImageView shopImage;
			TextView shopName;
			TextView shopPrice;
			TextView shopDesc;
			ImageView delete;
		}

		private class listener implements OnClickListener {
			String shopId = null;

			public listener(String shopId) {
				this.shopId = shopId;
			}

			@Override
			public void onClick(View v) {

				// POSTs the item id and mid to the collect endpoint; both the response and any
				// error are ignored, so the local removal below does not depend on the server's
				// answer.
				StringRequest sr = new StringRequest(Method.POST, URL
						+ "good/" + shopId + "/collect",
						new Listener<String>() {
							@Override
							public void onResponse(String response) {
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}

						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("mid",
								PublicUtils.getUuid(UserShoppingCart.this));
						return map;
					}
				};
				mQueue.add(sr);
				// Drops entries whose id matches the clicked one straight away, without waiting
				// for the request.
				for (int i = 0; i < shops.size(); i++) {
					if (shopId
							.equals(shops.get(i).getShopId().toString()))
						shops.remove(i);
				}
				// Once the last item is gone, the empty layout takes the list's place, as when the
				// server returns no items.
				if (shops.size() == 0) {
					emptyll.setVisibility(View.VISIBLE);
					shopLv.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
		}

	}

	private class MyOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(UserShoppingCart.this,
					WebViewActivity.class);
			// WebViewActivity reads the buy link and title from these "url" and "title" extras.
			intent.putExtra("url", shops.get(position).getBuyUrl());
			intent.putExtra("title", shops.get(position).getTitle());
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so requests still pending are not delivered to
		// this finished activity.
		mQueue.stop();
	}
}
