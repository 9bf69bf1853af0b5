/*
 * Lists the user's credit history. One GET fills a list of CreditRecord objects from the "ret"
 * array, and an inner adapter renders them in a pull-to-refresh list. The progress bar stays
 * visible until the request either succeeds or fails.
 */
package net.welvetix.app.user;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.welvetix.app.BaseActivity;
import net.welvetix.app.R;
import net.welvetix.app.bean.CreditRecord;
import net.welvetix.app.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCreditRecordActivity extends BaseActivity {

	List<CreditRecord> list;
	MyAdapter adapter;
	RequestQueue mQueue;
	ProgressBar pb;
	PullToRefreshListView recordList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_credit_record);
		initView();
		getData();
	}

	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		list = new ArrayList<CreditRecord>();
		ImageView back = (ImageView) findViewById(R.id.back_public);
		TextView title = (TextView) findViewById(R.id.titlename_public);
		pb = (ProgressBar) findViewById(R.id.pb_public);
		pb.setVisibility(View.VISIBLE);
		recordList = (PullToRefreshListView) findViewById(R.id.record_list);
		// Pulling is disabled, so the list is only loaded once, by getData in onCreate.
		recordList.setMode(PullToRefreshBase.Mode.DISABLED);
		// 刷新
		recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only updates the "last updated" label with the current date and time; it loads
				// no data.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		title.setText("积分获得记录");
		back.setOnClickListener(this);

		ListView listView = recordList.getRefreshableView();
		registerForContextMenu(listView);

		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Requests the records for the id from PublicUtils.getUuid, parses them into the list and then
	 * tells the adapter to redraw.
	 */
	private void getData() {
		String url = "http://app.example/user/credit/record?mid="
				+ PublicUtils.getUuid(this);
		StringRequest sr = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						strToJson(response);
						adapter.notifyDataSetChanged();
						pb.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserCreditRecordActivity.this, "连接失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.GONE);
					}
				});
		mQueue.add(sr);
	}

	private void strToJson(String response) {
		try {
			JSONObject joRet = new JSONObject(response);
			// A null "ret" means no records: the list stays empty and a toast says so.
			if (!"null".equals(joRet.get("ret").toString())) {
				JSONArray ja = joRet.getJSONArray("ret");
				CreditRecord cr;
				JSONObject jo;
				for (int i = 0, len = ja.length(); i < len; i++) {
					jo = ja.getJSONObject(i);
					cr = new CreditRecord();
					// The server's "task" becomes the type text and "createdAt" the date text
					// shown in each row.
					cr.setCredit(jo.getInt("credit"));
					cr.setCreditType(jo.getString("task"));
					cr.setData(jo.getString("createdAt"));
					list.add(cr);
				}

			} else {
				Toast.makeText(this, "木有记录", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Records added before a bad entry stay in the list, so a partial history can still be
			// shown.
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

	private class MyAdapter extends BaseAdapter {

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
			// Row ids are just positions, because records carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; recycled views reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(UserCreditRecordActivity.this,
						R.layout.user_credit_record_item, null);
				holder = new ViewHolder();
				holder.recordCredit = (TextView) convertView
						.findViewById(R.id.record_credit);
				holder.recordData = (TextView) convertView
						.findViewById(R.id.record_data);
				holder.recordType = (TextView) convertView
						.findViewById(R.id.record_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CreditRecord record = list.get(position);
			holder.recordType.setText(record.getCreditType());
			// Drops the last nine characters and turns every "T" into a space. For example,
			// "yyyy-MM-ddTHH:mm:ss.000+0800" becomes "yyyy-MM-dd HH:mm:ss". A date string shorter
			// than nine characters throws.
			holder.recordData.setText(record.getData()
					.substring(0, record.getData().length() - 9)
					.replaceAll("T", " "));

			// Positive credits get a leading plus: 5 shows as "+5", while 0 and -3 show as "0" and
			// "-3".
			if (record.getCredit() > 0)
				holder.recordCredit.setText("+" + record.getCredit());
			else
				holder.recordCredit.setText(record.getCredit() + "");

			return convertView;
		}

		private class ViewHolder {
			TextView recordCredit;
			TextView recordType;
			TextView recordData;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
