/*
 * Shows the media the current user follows and lets the user unfollow one or open its ranking
 * screen. The user id comes from the "uuid" preference in "userInfo". onCreate builds the views,
 * the shared list and the adapter, then getAttentionList queues a GET; strToJson parses the reply
 * into that list, which AttentionAdapter renders. Tapping a row's remove control drops the item
 * locally at once and posts the unfollow request. If that request fails, the item is appended back
 * to the list. All requests share one Volley queue, which is stopped in onDestroy.
 */
package net.welvetix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvetix.app.bean.Media;
import net.welvetix.app.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAttentionActivity extends BaseActivity {

	ListView attentionLv;
	ProgressBar pb;
	LinearLayout attentionEmpty;
	RequestQueue mQueue;
	SharedPreferences sp;
	/**
	 * Backing store for the adapter. strToJson fills it, remove clicks delete from it, and failed
	 * unfollows append to it, so every change must be followed by notifyDataSetChanged.
	 */
	List<Media> list;
	AttentionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_attention);
		initView();
		getAttentionList();
	}

	/**
	 * Must run before getAttentionList, because the request reads sp and its callbacks use list,
	 * adapter and pb.
	 */
	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		ImageView back = (ImageView) findViewById(R.id.back_public);
		back.setOnClickListener(this);

		TextView titlename = (TextView) findViewById(R.id.titlename_public);
		titlename.setText("我关注的媒体");

		attentionLv = (ListView) findViewById(R.id.attentionList);
		attentionEmpty = (LinearLayout) findViewById(R.id.attention_empty);
		pb = (ProgressBar) findViewById(R.id.pb_public);
		// Stays visible until one of the two request callbacks hides it.
		pb.setVisibility(View.VISIBLE);
		list = new ArrayList<Media>();
		adapter = new AttentionAdapter();
		attentionLv.setAdapter(adapter);

		attentionLv.setOnItemClickListener(new Itemlistener());

	}

	private void getAttentionList() {
		// The mid query parameter carries the stored "uuid" preference.
		StringRequest sr = new StringRequest(
				"http://app.rankapp.example/user/follow?mid="
						+ sp.getString("uuid", ""),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The list is filled before the notify so the adapter sees the new rows;
						// the progress bar is hidden on both success and error.
						strToJson(response);
						adapter.notifyDataSetChanged();
						pb.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyAttentionActivity.this, "请检查网络",
								Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.GONE);
					}
				});
		mQueue.add(sr);
	}

	/**
	 * Expects an object whose "ret" is either null or an array of objects with mediaId, mediaName
	 * and logoUrl. For example {"ret":[{"mediaId":3,"mediaName":"A","logoUrl":"a.png"}]} adds one
	 * Media. A parse error is only logged, and rows added before it stay in the list.
	 */
	private void strToJson(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// JSONObject.NULL prints as "null", so both a JSON null and the string "null" take the
			// empty-view branch.
			if (!("null".equals(jsonObject.get("ret").toString()))) {

				JSONArray ja = jsonObject.getJSONArray("ret");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					Media media = new Media();
					media.setMediaId(jo.getInt("mediaId"));
					media.setMediaName(jo.getString("mediaName"));
					media.setLogoUrl(jo.getString("logoUrl"));
					list.add(media);

				}
			} else {
				attentionEmpty.setVisibility(View.VISIBLE);
				attentionLv.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders one row per list entry and uses the position as the item id.
	 */
	public class AttentionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when none is recycled, caching its child views in a ViewHolder
			// tag so recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(MyAttentionActivity.this,
						R.layout.gm_attention_item, null);
				holder = new ViewHolder();
				holder.headImage = (ImageView) convertView
						.findViewById(R.id.mediaHeadImage);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.mediaNameTv);
				holder.removeTv = (TextView) convertView
						.findViewById(R.id.mediaRemoveBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Media media = list.get(position);
			if (media != null) {
				// The stored logoUrl is relative and is appended to the image host.
				ImageLoader.getInstance().displayImage(
						"http://images.rankapp.example/" + media.getLogoUrl(),
						holder.headImage, PublicUtils.getDisplayImageHeadOptions());
				holder.nameTv.setText(media.getMediaName());
			}
			// A new listener is bound on every getView call, so it captures the media id and
			// position of the row as currently shown.
			holder.removeTv.setOnClickListener(new listener(media.getMediaId(),
					position));

			return convertView;
		}

		private class listener implements View.OnClickListener {

			int mediaId;
			int position;

			public listener(int mediaId, int position) {
				this.mediaId = mediaId;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// The Media object is taken before removal so remoteMedia can restore it if the
				// request fails.
				remoteMedia(mediaId, list.get(position));
				list.remove(position);
				adapter.notifyDataSetChanged();
			}
		}

		private class ViewHolder {
			ImageView headImage;
			TextView nameTv;
			TextView removeTv;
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

	private class Itemlistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MyAttentionActivity.this,
					AttMediaRanksActivity.class);
			intent.putExtra("mediaId", list.get(position).getMediaId());
			intent.putExtra("mediaName", list.get(position).getMediaName());
			startActivity(intent);
		}

	}

	/**
	 * POSTs to the media's follow endpoint with the user id as a form field. The success body is
	 * ignored. On error the media is appended to the end of the list, so it may reappear at a
	 * different position than before.
	 */
	private void remoteMedia(int mediaId, final Media media) {
		StringRequest sr = new StringRequest(Request.Method.POST,
				"http://app.rankapp.example/media/" + mediaId + "/follow",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(error.toString());
						// 取消关注失败，放回列表
						list.add(media);
						adapter.notifyDataSetChanged();
						Toast.makeText(MyAttentionActivity.this, "取消关注失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", sp.getString("uuid", ""));
				return map;
			}

		};

		mQueue.add(sr);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue so pending callbacks do not run against the finished activity.
		mQueue.stop();
	}
}
