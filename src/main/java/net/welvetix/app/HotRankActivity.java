/*
 * Shows a list of hot ranks fetched once from the server and opens OptionsActivity for the tapped
 * rank. initView wires the views and immediately requests the data. The response either installs a
 * new adapter around the parsed list or leaves the list empty, and the progress bar is hidden on
 * both outcomes. onDestroy stops the request queue and releases the list and the image memory
 * cache.
 */
package net.welvetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.welvetix.app.adapter.MyRanksAdapter;
import net.welvetix.app.bean.Rank;
import net.welvetix.app.utils.PublicUtils;

public class HotRankActivity extends BaseActivity {

	ListView rankLv;
	List<Rank> ranks;
	MyRanksAdapter adapter;
	RequestQueue mQueue ;
	ProgressBar pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_hotrank);
		initView();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.back_public);
		TextView title = (TextView) findViewById(R.id.titlename_public);
		pb = (ProgressBar) findViewById(R.id.pb_public);
		// Works because BaseActivity, whose onClick this class overrides, serves as the view click
		// listener.
		back.setOnClickListener(this);
		title.setText("热门榜单");
		mQueue = Volley.newRequestQueue(this);
		rankLv = (ListView) findViewById(R.id.hot_rank);
		rankLv.setOnItemClickListener(new myOnItemClickListener());
		pb.setVisibility(View.VISIBLE);
		initData();
	}
	
	private void initData() {
		StringRequest sr = new StringRequest("http://app.rankapp.example/rank/hot", new Response.Listener<String>() {
			public void onResponse(String response) {
				pb.setVisibility(View.GONE);
				// Replaces the field with the parser's list. A null result leaves no adapter set,
				// so the list stays empty and nothing can be tapped.
				ranks = PublicUtils.resolveJsonRankList(response,0);
				if (ranks != null) {
					adapter = new MyRanksAdapter(ranks, HotRankActivity.this);
					rankLv.setAdapter(adapter);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(HotRankActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
				pb.setVisibility(View.GONE);
			}
		}) ;
		mQueue.add(sr);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.back_public:
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps a late response from touching this activity's views after it
		// ends.
		mQueue.stop();
		// A list to clear and cached images to drop exist only when data arrived.
		if (ranks != null) {
			ranks.clear();
			ImageLoader.getInstance().clearMemoryCache();
		}
	}
	private class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(HotRankActivity.this, OptionsActivity.class);
			// This list has no header rows, so the position indexes ranks directly.
			intent.putExtra("rankId", ranks.get(position).getRankId());
			startActivity(intent);
		}
	}
}
