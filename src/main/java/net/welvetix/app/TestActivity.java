/*
 * Shows a paged list of ranks fetched over HTTP, either all ranks or those of one type, in a
 * pull-to-refresh list. A pull-down reloads page 1 and replaces the rows, and a pull-up appends
 * the next page. Both go through getData, whose Volley callbacks update the shared ranks list that
 * backs the adapter. Tapping the top-right icon opens TypeActivity for a result, and a new type
 * clears the list and reloads it.
 */
package net.welvetix.app;

import android.content.Context;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.welvetix.app.adapter.MyRanksAdapter;
import net.welvetix.app.bean.MyType;
import net.welvetix.app.bean.Rank;
import net.welvetix.app.utils.PublicUtils;

public class TestActivity extends BaseActivity {

	PullToRefreshListView rankList;
	/**
	 * The same list instance is handed to the adapter in initData, so it is changed in place and
	 * never reassigned.
	 */
	List<Rank> ranks;
	TextView headerTypeName;
	MyRanksAdapter adapter;
	MyType mType;
	Context context;
	LinearLayout loadingLayout;
	
	ListView list;        //listview对象
	RequestQueue mQueue;  //网络框架对象
	
	/**
	 * 0 selects the request for all ranks, and any other value selects that type's ranks.
	 */
	int tid = 0;          //分类ID
	int page = 1;         //页数
	/**
	 * When true, the pending response replaces the current rows instead of being appended to them.
	 */
	boolean pullTaget = false;   //list刷新标记
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_main);
		context = this;
		
		// The activity owns this queue and stops it in onDestroy.
		mQueue = Volley.newRequestQueue(this);
		// The extra is optional; without it tid stays 0 and all ranks are shown.
		mType = (MyType) getIntent().getSerializableExtra("type");
		if(mType != null){
			tid = mType.getTypeId();
		}
		// initView must run first because initData sets the adapter on the list it creates, and
		// the response callbacks use both.
		initView();
		initData();
		
		//获取第一页排行榜数据
		getData(tid, page);
	}


	private void initView() {
		ranks = new ArrayList<Rank>();
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		
		
		ImageView topRight = (ImageView) findViewById(R.id.main_top_right);
		topRight.setOnClickListener(this);
		ImageView topLeft = (ImageView) findViewById(R.id.main_top_left); 
		topLeft.setOnClickListener(this);
		
		//初始化list
		rankList = (PullToRefreshListView) findViewById(R.id.main_ranklist);
		
		// BOTH allows pull-down refresh and pull-up paging; getData switches to PULL_FROM_START
		// once a page returns nothing.
		rankList.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		rankList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override//下拉刷新
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("onPullDownToRefresh.........");
				//设置刷新时间
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// A pull-down always starts again from page 1 and sets pullTaget so the old rows
				// are cleared, and the page counter goes back to 1, when the data arrives.
				pullTaget = true;
				getData(tid, 1);   //获取第一页数据
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				System.out.println("OnPullUpToRefresh...........");
				
				//更改刷新目标
				pullTaget = false;
				
				// The page counter moves forward before the request is sent, and back if the
				// request fails. A later pull-down resets it to 1.
				page ++;
				getData(tid, page);          //获取对应下一页的数据
			}
		});
		rankList.setOnItemClickListener(new myOnItemClickListener());
		list = rankList.getRefreshableView();
		registerForContextMenu(list);
		View headerView = View.inflate(this, R.layout.gm_main_header, null);
		headerTypeName = (TextView) headerView.findViewById(R.id.header_type_name);
		if(mType != null){
			headerTypeName.setText("#" + mType.getTypeName());
		}
		// This header takes a list position, which is why item clicks subtract from the position.
		list.addHeaderView(headerView);
		TextView seach_keyword = (TextView) findViewById(R.id.main_seach_keyword);
		seach_keyword.setOnClickListener(this);
	}
	
	
	private void initData() {
		adapter = new MyRanksAdapter(ranks, this);
		list.setAdapter(adapter);
	}
	
	
	
	/**
	 * The parameters shadow the fields, so the callbacks write the field page explicitly through
	 * TestActivity.this.
	 */
	private void getData(int tid , int page){
		String url = "http://app.welvetix.net/index?page=" + page;
		//int 0就是全部的排行榜
		if(tid != 0){
			url = "http://app.welvetix.net/rank/type/" + tid + "?page=" + page;
		}
		StringRequest sr = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadingLayout.setVisibility(View.GONE);				
				List<Rank> tempRanks = PublicUtils.resolveJsonRankList(response, 0);
				// A null result is treated as having no more rows.
				if(tempRanks != null){
					if(pullTaget){
						ranks.clear();
						TestActivity.this.page = 1;
						Toast.makeText(TestActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
						pullTaget = false;
						// Restores pull-up paging in case an earlier empty page had turned it off.
						rankList.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
					}
					
					for (Rank rank : tempRanks) {
						ranks.add(rank);
					}
					adapter.notifyDataSetChanged();
					rankList.onRefreshComplete();
				}else{
					Toast.makeText(TestActivity.this, "没有了", Toast.LENGTH_SHORT).show();
					rankList.onRefreshComplete();
					/**
					 *  动态的改变listview的刷新模式为下拉刷新，这样就不会有数据不断加载的效果
					 */
					rankList.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
				}
					
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(TestActivity.this, "获取榜单失败", Toast.LENGTH_SHORT).show();
				// Undoes the page++ of a failed pull-up, so page 3 failing drops back to 2 and the
				// next pull-up asks for 3 again.
				if(!pullTaget){
					TestActivity.this.page--;
				}
				loadingLayout.setVisibility(View.GONE);	
				rankList.onRefreshComplete();
			}
		});
		
		mQueue.add(sr);
	}

	//item点击事件监听器类
	private class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions 0 and 1 are header rows, so position 2 maps to ranks index 0 and position
			// 5 to index 3.
			if(position-2 >= 0){
				Intent intent = new Intent(TestActivity.this,OptionsActivity.class);
				intent.putExtra("rankId", ranks.get(position-2).getRankId());
				startActivity(intent);
			}
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_top_left:
			finish();
			break;
		case R.id.main_top_right:
			Intent intent = new Intent(context,TypeActivity.class);
			// Value 1 makes TypeActivity return the chosen type as a result instead of opening a
			// new list.
			intent.putExtra("taget", 1);
			startActivityForResult(intent, 0);
			break;
		case R.id.main_seach_keyword:
			Intent intent2 = new Intent(context,SearchActivity.class);
			startActivity(intent2);
			break;
		}
		
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 20 is the result code TypeActivity sets when it returns a chosen type.
		if (20 == resultCode) {
			MyType type = (MyType) data.getSerializableExtra("type");
			headerTypeName.setText("#" + type.getTypeName());
			// Picking the current type again only rewrites the header and does not reload.
			if(tid != type.getTypeId()){
				loadingLayout.setVisibility(View.VISIBLE);
				// The list is emptied and redrawn first, so old rows do not stay on screen under
				// the loading layout.
				ranks.clear();
				adapter.notifyDataSetChanged();
				tid = type.getTypeId();
				page = 1;
				//重置listview的刷新模式
				rankList.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
				getData(tid, page); 
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onDestroy() {
		if(ranks != null && ranks.size() != 0){
			// The image loader's memory cache is cleared only when rows were loaded.
			ImageLoader.getInstance().clearMemoryCache();
			ranks.clear();
		}
		mQueue.stop();
		super.onDestroy();
	}

}
