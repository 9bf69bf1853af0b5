/*
 * Shows a one-shot list of featured goods fetched with Volley for the device's uuid. Each row
 * shows an image, title, price, description and a favorite icon. initData fills shopList through
 * strToJson and the adapter draws it. Tapping a row opens WebViewActivity with the item's buy URL
 * and title. Tapping the icon posts to the item's collect path and, when the answer's ret is true,
 * flips that item's collect flag and redraws. shopList is the state shared by the parser, which
 * appends to it, and by the adapter and both click listeners, which index it by position.
 */
package net.welvetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvetix.app.bean.Shop;
import net.welvetix.app.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoicenessShopsActivity extends BaseActivity {

	ListView shopLv;
	List<Shop> shopList;
	DisplayImageOptions options;

	RequestQueue mQueue;
	ProgressBar pb;
	ShopCartAdapter adapter;
	List<Boolean> isCollects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_shopping_cart);
		initView();
	}

	private void initView() {
		// One set of display options, reused for every row image.
		options = PublicUtils.getDisplayImageOptions();
		isCollects = new ArrayList<Boolean>();
		mQueue = Volley.newRequestQueue(this);
		ImageView back = (ImageView) findViewById(R.id.back_public);
		TextView title = (TextView) findViewById(R.id.titlename_public);
		shopLv = (ListView) findViewById(R.id.shop_cart_list);
		pb = (ProgressBar) findViewById(R.id.pb_public);
		shopLv.setOnItemClickListener(new myOnItemClickListener());
		shopList = new ArrayList<Shop>();
		back.setOnClickListener(this);
		title.setText("精选商品");
		adapter = new ShopCartAdapter();
		shopLv.setAdapter(adapter);
		pb.setVisibility(View.VISIBLE);
		initData();
	}

	private void initData() {
		// The same uuid is sent as mid here and in the form body of each favorite request.
		String uid = PublicUtils.getUuid(ChoicenessShopsActivity.this);

		String url = "http://app.rankings.example/shop/choice?mid=" + uid;

		StringRequest sr = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						// Parsing appends to shopList before the redraw. A parse failure is only
						// printed, so the spinner still hides and any rows added before the
						// failure stay.
						strToJson(str);
						adapter.notifyDataSetChanged();
						pb.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ChoicenessShopsActivity.this,
								"获取失败，请检查网络", Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.GONE);
					}
				});

		mQueue.add(sr);
	}

	private void strToJson(String str) {
		JSONObject retJo;
		try {
			retJo = new JSONObject(str);
			// A JSON null ret prints as the text null here and gets the empty-list toast; a
			// missing ret throws and lands in the catch.
			if (!"null".equals(retJo.get("ret").toString())) {
				JSONArray ja = retJo.getJSONArray("ret");
				JSONObject jo;
				int len = ja.length();
				// Every key below is required. A missing one throws and ends the loop, so items
				// before it are kept and the rest are dropped.
				for (int i = 0; i < len; i++) {
					jo = ja.getJSONObject(i);
					Shop shop = new Shop();
					shop.setShopId(jo.getString("shopId"));
					shop.setBuyUrl(jo.getString("buyUrl"));
					shop.setDescriptionText(jo.getString("descriptionText"));
					shop.setImgUrl(jo.getString("imgUrl"));
					// Price is read as a whole number and drawn as is after the currency sign, so
					// 199 shows as ￥199.
					shop.setPrice(jo.getLong("price"));
					shop.setTitle(jo.getString("title"));
					shop.setCollect(jo.getBoolean("isCollect"));
					shop.setCollectNums(jo.getInt("collectCount"));
					shopList.add(shop);
				}

			} else {
				Toast.makeText(this, "精选商品木有上架，请等待...", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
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
			return shopList.size();
		}

		@Override
		public Object getItem(int position) {
			return shopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Only a new row inflates its layout and looks up its views; a recycled row takes them
			// back from its tag.
			if (convertView == null) {
				convertView = View.inflate(ChoicenessShopsActivity.this,
						R.layout.gm_choiceness_item, null);
				holder = new ViewHolder();

				holder.shopImage = (ImageView) convertView
						.findViewById(R.id.choi_shopping_image);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.choi_shopping_name);
				holder.shopPrice = (TextView) convertView
						.findViewById(R.id.choi_shopping_price);
				holder.shopDesc = (TextView) convertView
						.findViewById(R.id.choi_shopping_desc);
				holder.collect = (ImageView) convertView
						.findViewById(R.id.choi_shopping_collect);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Shop mShop = shopList.get(position);

			holder.shopName.setText(mShop.getTitle());
			holder.shopPrice.setText("￥" + mShop.getPrice());
			holder.shopDesc.setText(mShop.getDescriptionText());

			if (mShop.isCollect()) {
				holder.collect.setImageResource(R.drawable.fav_collected);
			} else {
				holder.collect.setImageResource(R.drawable.fav_collect_pressed);
			}

			// imgUrl is a path joined to the image host.
			ImageLoader.getInstance().displayImage(
					"http://images.rankings.example/" + mShop.getImgUrl(),
					holder.shopImage, options);

			// A fresh listener on each bind ties the icon to the row now shown, since a recycled
			// view may have belonged to another position.
			holder.collect.setOnClickListener(new collectListener(position));

			return convertView;
		}

		private class ViewHolder {

			ImageView shopImage; // 商品图片
			TextView shopName; // 商品名称
			TextView shopPrice; // 商品价格
			TextView shopDesc; // 商品描述
			ImageView collect; // 收藏按钮
		}

		/**
		 * Holds the list index of the item whose icon was tapped. The same index builds the
		 * request and picks the item to update when the answer arrives.
		 */
		private class collectListener implements View.OnClickListener {

			int i;

			public collectListener(int i) {
				this.i = i;
			}

			@Override
			public void onClick(View v) {
				// POST to the item's collect path; Volley sends the map from getParams as the form
				// body.
				StringRequest sr = new StringRequest(Request.Method.POST,
						"http://app.rankings.example/good/"
								+ shopList.get(i).getShopId() + "/collect",
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								changeCollectState(response);
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(ChoicenessShopsActivity.this,
										"收藏失败，请检查网络", Toast.LENGTH_SHORT)
										.show();
							}

						}) {

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("mid", PublicUtils.getUuid(ChoicenessShopsActivity.this));
						return map;
					}
				};

				mQueue.add(sr);
			}

			private void changeCollectState(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					// Only a ret of true counts. The flag is then flipped locally rather than
					// fetched again, so a collected item becomes uncollected and its icon changes
					// on the redraw.
					if ("true".equals(jo.get("ret").toString())) {

						if (shopList.get(i).isCollect()) {
							Shop shop = shopList.get(i);
							shop.setCollect(false);
							shopList.set(i, shop);
						} else {
							Shop shop = shopList.get(i);
							shop.setCollect(true);
							shopList.set(i, shop);
						}

						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ChoicenessShopsActivity.this, "收藏失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ChoicenessShopsActivity.this,
					WebViewActivity.class);
			// A plain ListView has no header row, so position indexes shopList directly.
			intent.putExtra("url", shopList.get(position).getBuyUrl());
			intent.putExtra("title", shopList.get(position).getTitle());
			startActivity(intent);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A late answer would index the emptied list, so pending ones are dropped with the queue.
		PublicUtils.stopQueue(mQueue);
		if (shopList.size() != 0)
			shopList.clear();
	}
}
