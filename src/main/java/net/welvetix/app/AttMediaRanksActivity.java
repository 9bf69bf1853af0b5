/*
 * Lists the ranks of the media passed in the intent, fetched page by page with Volley into ranks
 * and shown through MyRanksAdapter. Opening the screen loads page 1. A pull-up asks for page+1 and
 * appends the result. A pull-down asks for page 1 and, through the pullTaget flag read in the
 * success listener, replaces the rows. The two listeners share page, pullTaget and ranks: the
 * error listener rolls page back after a failed pull-up, and an empty page turns off pull-up until
 * the next reload. Tapping a row opens OptionsActivity for that rank.
 */
package net.welvetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.welvetix.app.adapter.MyRanksAdapter;
import net.welvetix.app.bean.Rank;
import net.welvetix.app.utils.PublicUtils;

public class AttMediaRanksActivity extends BaseActivity {

	String mediaName;
	ProgressBar pb;
	int mediaId;
	RequestQueue mQueue;
	PullToRefreshListView mPullToRefreshListView;
	List<Rank> ranks;
	MyRanksAdapter adapter;
	/**
	 * Last page asked for. Pull-up raises it before sending, so after page 2 the next pull-up
	 * sends page=3.
	 */
	int page = 1;
	/**
	 * True only between a pull-down and the handling of its answer; both listeners use it to tell
	 * a reload from a pull-up.
	 */
	boolean pullTaget = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_mediaranks);
		
		initView();
	}

	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		// If the extras are missing, mediaId is 0 and the title text is null.
		mediaId = getIntent().getIntExtra("mediaId", 0);
		mediaName = getIntent().getStringExtra("mediaName");
		ImageView back = (ImageView)findViewById(R.id.back_public);
		back.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.titlename_public);
		title.setText(mediaName);
		pb = (ProgressBar)findViewById(R.id.pb_public);
		pb.setVisibility(View.VISIBLE);
		
		ranks = new ArrayList<Rank>();
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.mediaRankList);
		// BOTH enables pull-down and pull-up; the success listener narrows this to PULL_FROM_START
		// once a page comes back empty.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// page goes back to 1 when the reload arrives, so that pull-ups after it continue
				// from page 2.
				pullTaget = true;
				getData(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullTaget = false;
				// If this request fails, the error listener lowers page again, so 3 goes back to 2
				// and the next pull-up asks for 3 once more.
				page++;
				getData(page);
			}
		});
		
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the first row is the pull-to-refresh header
				if(position-1>=0){
					Intent intent = new Intent(AttMediaRanksActivity.this, OptionsActivity.class);
					// Rows map to ranks one below their list position, so position 1 opens
					// ranks.get(0).
					intent.putExtra("rankId", ranks.get(position-1).getRankId());
					startActivity(intent);
				}
				
			}
		});
		
		ListView list = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(list);
		
		adapter = new MyRanksAdapter(ranks, AttMediaRanksActivity.this);
		list.setAdapter(adapter);
		
		// First load: page is 1 and pullTaget is false, so the rows are appended to the empty
		// list.
		getData(page);
	}
	
	/**
	 * requestPage is the 1-based page number sent as is, e.g. mediaId 7 and requestPage 3 give
	 * ?mediaId=7&page=3.
	 */
	private void getData(int requestPage) {
		String url = "http://app.rankings.example/media/rank/list?mediaId="+mediaId+"&page="+requestPage;
		StringRequest sr = new StringRequest(url, new mSuccessListener(),
				new mErrorlistener());
		mQueue.add(sr);
	}
	

	private class mErrorlistener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(AttMediaRanksActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			// A failed pull-up leaves the page to be asked again.
			if(!pullTaget){
				page--;
			}
			mPullToRefreshListView.onRefreshComplete();
			// Hides the spinner that has been shown since initView.
			pb.setVisibility(View.GONE);
		}

	}

	private class mSuccessListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			
			// A reload replaces the rows instead of appending and counts pages from 1 again. It
			// also turns pull-up back on in case an earlier empty page switched it off.
			if(pullTaget){
				ranks.clear();
				page = 1;
				Toast.makeText(AttMediaRanksActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
				pullTaget = false;
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			
			// A null result means the page held no ranks.
			List<Rank> tempList = PublicUtils.resolveJsonRankList(response, 0);
			
			// Nothing came back and no rows are shown, as on a first load with no ranks, so the
			// screen closes.
			if(tempList==null&&ranks.size()==0){
				Toast.makeText(AttMediaRanksActivity.this, "该媒体没有发布榜单", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				if(tempList==null){
					Toast.makeText(AttMediaRanksActivity.this, "没有了", Toast.LENGTH_SHORT).show();
					mPullToRefreshListView.onRefreshComplete();
					// Only pull-down stays on, so no pull-up asks past the last page. For example,
					// if page 3 is empty, pull-up stays off until a reload sets BOTH again.
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					for(Rank rank : tempList){
						ranks.add(rank);
					}
				}
				// Redraws after the rows were cleared or appended.
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
				pb.setVisibility(View.GONE);
			}
			
			
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_public:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatch threads when the screen goes away.
		mQueue.stop();
	}
}
