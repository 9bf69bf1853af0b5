/*
 * Shows the ranks that match a keyword, fetched by POSTing the keyword to the search endpoint. The
 * keyword comes from the launching intent. initView builds a pull-to-refresh list backed by the
 * ranks list and triggers the first fetch through initData. Each reply replaces the contents of
 * ranks, and pulling down repeats the request. Tapping the keyword reopens SearchActivity for a
 * result, and a returned keyword triggers a new fetch only when it differs from the current one.
 */
package net.welvetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvetix.app.adapter.MyRanksAdapter;
import net.welvetix.app.bean.Rank;
import net.welvetix.app.utils.PublicUtils;

public class SearchResultActivity extends BaseActivity {
	TextView result_keyword;
	PullToRefreshListView rankList;
	ListView list;
	List<Rank> ranks;
	MyRanksAdapter adapter;
	String keyWord;
	LinearLayout loadingLayout;
	RequestQueue mQueue;
	/**
	 * Gates initData: true means the current keyword still needs fetching. onActivityResult sets
	 * it to false when the keyword comes back unchanged.
	 */
	boolean mark = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_search_result_main);
		keyWord = getIntent().getStringExtra("searchKeyWord");
		mQueue = Volley.newRequestQueue(this);
		initView();
	}

	private void initView() {
		loadingLayout = (LinearLayout) findViewById(R.id.ResultloadingLayout);
		ranks = new ArrayList<Rank>();
		result_keyword = (TextView) findViewById(R.id.result_keyword);
		result_keyword.setText(keyWord);
		result_keyword.setOnClickListener(this);
		ImageView result_back = (ImageView) findViewById(R.id.result_back);
		result_back.setOnClickListener(this);
		ImageView result_home = (ImageView) findViewById(R.id.result_home);
		result_home.setOnClickListener(this);
		rankList = (PullToRefreshListView) findViewById(R.id.result_ranklist);
		// Only pull-down is enabled. It refetches with the current keyword and stamps the label
		// with the current date and time.
		rankList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		rankList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				System.out.println("onPullDownToRefresh.........");
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reads the keyWord field, so after SearchActivity returns a new keyword, a
				// refresh uses the new one.
				getData(keyWord);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("OnPullUpToRefresh...........");
			}

		});
		rankList.setOnItemClickListener(new myItemClickListener());
		list = rankList.getRefreshableView();
		registerForContextMenu(list);
		adapter = new MyRanksAdapter(ranks, this);
		list.setAdapter(adapter);
		initData();
	}

	private void getData(final String kw) {
		String url = "https://api.ranking.example/search";
		StringRequest sr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						// Clears the old results before parsing, so a reply with no ranks leaves
						// the list empty instead of showing the previous search.
						ranks.clear();
						adapter.notifyDataSetChanged();
						// A null list from resolveJsonRankList is treated as no matching ranks and
						// reported by toast.
						List<Rank> tempList = PublicUtils.resolveJsonRankList(response, 0);
						if (tempList != null) {
							for (Rank rank : tempList) {
								ranks.add(rank);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(SearchResultActivity.this, "没有此类榜单", Toast.LENGTH_SHORT).show();
						}
						// Ends the refresh indicator on success as well as on error.
						rankList.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						rankList.onRefreshComplete();
						Toast.makeText(SearchResultActivity.this, "请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("kw", kw);
				return map;
			}
		};
		mQueue.add(sr);
	}

	private void initData() {
		if (mark) {
			getData(keyWord);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_back:
			finish();
			break;
		case R.id.result_keyword:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("searchKeyWord", keyWord);
			// Request code 0 is not checked on return; only the result code is.
			startActivityForResult(intent, 0);
			break;
		case R.id.result_home:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 10 is what SearchActivity sets when it was opened with a keyword. Other results,
		// such as the cancel code from a back press, change nothing.
		if (resultCode == 10) {
			if (data.getStringExtra("searchKeyWord").equals(keyWord)) {
				mark = false;
			} else {
				keyWord = data.getStringExtra("searchKeyWord");
				result_keyword.setText(keyWord);
				mark = true;
			}
			// 重新获取数据
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class myItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions count one row ahead of ranks, so position 1 opens ranks.get(0) and
			// position 0 is ignored.
			if((position - 1) >= 0){
				Intent intent = new Intent(SearchResultActivity.this, OptionsActivity.class);
				intent.putExtra("rankId", ranks.get(position - 1).getRankId());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate.
		mQueue.stop();
	}
}
