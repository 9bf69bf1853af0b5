/*
 * Builds the home screen: a pull-to-refresh list of ranks whose header holds an auto-advancing
 * slide pager, seven category tiles and shortcut buttons. onCreate must run initView first,
 * because the later steps use the lists, adapters and views it creates. The slide and page
 * requests share one Volley queue and fill slideList and ranks from their callbacks. The page
 * field and the pullTaget flag together decide whether a response replaces the list (pull down) or
 * appends to it (pull up). A background task advances the pager every three seconds through the
 * handler, and a version file is fetched once to offer an update.
 */
package net.welvetix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.welvetix.app.adapter.HomeHeaderPagerAdapter;
import net.welvetix.app.adapter.MyRanksAdapter;
import net.welvetix.app.bean.MySlide;
import net.welvetix.app.bean.MyType;
import net.welvetix.app.bean.Rank;
import net.welvetix.app.user.UserCenterActivity;
import net.welvetix.app.utils.PublicUtils;
import net.welvetix.app.viewpageindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends FragmentActivity implements View.OnClickListener {

	ViewPager mPager;
	RequestQueue mQueue;
	PullToRefreshListView rankList;
	List<LinearLayout> typesLayout;
	List<Rank> ranks;
	List<MySlide> slideList ;
	MyRanksAdapter adapter;
	Context context;
	/**
	 * Last page requested. Pull-up increments it before the request, and a failed pull-up
	 * decrements it again, so it keeps pointing at the last page that loaded.
	 */
	int page = 1;
	/**
	 * True while a pull-down refresh is pending. The page response uses it to clear the list and
	 * reset page to 1 before adding rows.
	 */
	boolean pullTaget = false;
	ListView list ;
	LinearLayout loadingLayout;
	HomeHeaderPagerAdapter pagerAdapter;

	/**
	 * Tile view ids in display order. The index here is also the index into typeNames, and index
	 * plus one becomes the type id sent on click.
	 */
	int[] types = new int[] { R.id.main_type1, R.id.main_type2,
			R.id.main_type3, R.id.main_type4, R.id.main_type5, R.id.main_type6,
			R.id.main_type7 };
	String[] typeNames = new String[] { "明星·娱乐", "创意·设计", "服饰·美容",
			"饮食·特产", "运动·户外", "文艺·活动", "旅游·休闲" };
	
//	属于自动轮播图的实现
	private int currentItem ; //当前图片的索引号
	private ScheduledExecutorService scheduledExecutorService;
	boolean isStopThread = true;
	/**
	 * Created as a field, so it binds to the thread that constructs the activity. The scheduled
	 * task posts to it so that setCurrentItem runs there and not on the executor thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			mPager.setCurrentItem(currentItem);//切换当前显示的图片			
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_homepage);
		context = this;
		mQueue = Volley.newRequestQueue(this);
		PublicUtils.uuid(this);	
		regToWx();
		initView();
		initSlide();
		initData();
		getData(page);
		CheckVersion();
	}

	/**
	 * Fire-and-forget: failures are ignored, and on success compareVersion shows a dialog only
	 * when the remote code is higher.
	 */
	private void CheckVersion() {
		StringRequest sr  = new StringRequest("http://cdn.rankapp.example/android_app/android_version.txt", new Response.Listener<String>() {
			public void onResponse(String response) {
				compareVersion(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}) ;
		mQueue.add(sr);
	}

	private void compareVersion(String response) {
		try {
				// Expects a JSON object with an integer versionCode. A missing key or malformed
				// body throws JSONException, which is only logged, so no dialog appears.
				JSONObject jsonObject = new JSONObject(response);
				int versionCode = jsonObject.getInt("versionCode");
				// For example, a local value of 5 and a remote value of 6 shows the prompt; equal
				// or lower remote values do nothing.
				if (PublicUtils.getVersion(this) < versionCode) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("有新版本，是否更新？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starting UpdateService hands the update to that service; the dialog
							// closes on the button click.
							Intent updateIntent = new Intent(HomePageActivity.this, UpdateService.class);
							HomePageActivity.this.startService(updateIntent);
						}
					});
					dialog.show();
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		ranks = new ArrayList<Rank>();
		slideList = new ArrayList<MySlide>(); 
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		ImageView topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setOnClickListener(this);
		ImageView topLeft = (ImageView) findViewById(R.id.top_left);
		topLeft.setOnClickListener(this);
		rankList = (PullToRefreshListView) findViewById(R.id.main_ranklist);
		// BOTH allows pull-down refresh and pull-up paging. getData switches to PULL_FROM_START
		// when a page comes back empty, and a successful pull-down restores BOTH.
		rankList.setMode(PullToRefreshBase.Mode.BOTH);
		rankList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				System.out.println("onPullDownToRefresh.........");
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Set before the request so the response callback knows to replace rather than
				// append.
				pullTaget = true;
				getData(1);
				// Slides are cleared and fetched again alongside the ranks; the two requests
				// complete independently.
				slideList.clear();
				initSlide();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				System.out.println("OnPullUpToRefresh...........");
				pullTaget = false;
				// For example, after pages 1 and 2 have loaded, page becomes 3 and page 3 is
				// requested; if that fails, the error callback returns page to 2.
				page ++ ;
				getData(page);
			}
		});
		rankList.setOnItemClickListener(new myOnItemClickListener());
		list = rankList.getRefreshableView();
		registerForContextMenu(list);
		
		//add headview 
		View view = View.inflate(context, R.layout.gm_homepage_header, null);
		LinearLayout homeMoreType = (LinearLayout) view.findViewById(R.id.home_more_type);
		homeMoreType.setOnClickListener(this);
			mPager = (ViewPager) view.findViewById(R.id.home_page_header);
		ImageView homeLeft = (ImageView) view.findViewById(R.id.home_rank_left);
		ImageView homeRight = (ImageView) view.findViewById(R.id.home_rank_right);
		homeLeft.setOnClickListener(this);//切换到精品店铺
		homeRight.setOnClickListener(this);//切换到热门排行
		typesLayout = new ArrayList<LinearLayout>();  
		// Every tile shares this activity as its listener, and onClick matches the clicked id
		// against types to find its index.
		for (int i = 0; i < types.length; i++) {
			LinearLayout ll = (LinearLayout) view.findViewById(types[i]);
			ll.setOnClickListener(this);
			typesLayout.add(ll);
		}
				
		// The adapter is given slideList itself, so appending to that list in resolveJsonSlide and
		// calling notifyDataSetChanged are enough to show new slides.
		pagerAdapter = new HomeHeaderPagerAdapter(getSupportFragmentManager(),slideList);
		CirclePageIndicator mIndicator = (CirclePageIndicator) view.findViewById(R.id.home_CircelIndicator);
		mPager.setAdapter(pagerAdapter);
		mIndicator.setViewPager(mPager);
		
		// The header becomes extra leading rows of the list, which is why item positions are
		// offset in myOnItemClickListener.
		list.addHeaderView(view);
		TextView seach_keyword = (TextView) findViewById(R.id.seach_keyword);
		seach_keyword.setOnClickListener(this);
		
//		设置图片轮播
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First advance after three seconds, then three seconds after each run ends. The task
		// keeps being scheduled until onDestroy shuts the executor down.
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(),3,3,TimeUnit.SECONDS);
	}
	
	private void initSlide() {
		StringRequest sr = new StringRequest("http://app.rankapp.example/index/slide", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				resolveJsonSlide(response);
				// Runs after parsing even if parsing failed partway, so any slides added before
				// the error still appear.
				pagerAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(sr);
	}
	
	private void resolveJsonSlide(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// A JSON null under ret prints as "null", so parsing is skipped when the server sends
			// no slides. A missing ret key throws and is caught below.
			if (!jsonObject.get("ret").toString().equals("null")) {
				JSONArray ja = jsonObject.getJSONArray("ret");
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					JSONObject jo = ja.getJSONObject(i);
					MySlide slide = new MySlide();
					slide.setAppSideId(jo.getInt("appSideId"));
					slide.setDesc(jo.getString("descriptionText"));
					slide.setImageUrl(jo.getString("imgUrl"));
					slide.setLink(jo.getString("link"));
					slide.setRankId(jo.getInt("rankId"));
					slide.setSort(jo.getInt("sort"));
					slide.setTitle(jo.getString("title"));
					// Appends without clearing, so a refresh must clear slideList first, as
					// pull-down does.
					slideList.add(slide);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initData() {
		// The adapter wraps the ranks list itself, so getData adds rows to that list and then
		// notifies the adapter.
		adapter = new MyRanksAdapter(ranks, this);
		list.setAdapter(adapter);
	}

	private void getData(int page) {
		
		// The page parameter shadows the field. The request uses the argument, while the callbacks
		// update the field through HomePageActivity.this.page.
		StringRequest sr = new StringRequest("http://app.rankapp.example/index?page=" +page, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadingLayout.setVisibility(View.GONE);
				// The second argument, 0, is passed to the shared parser as it stands. A null
				// result is treated as no more data.
				List<Rank> tempRanks = PublicUtils.resolveJsonRankList(response,0);
				if (tempRanks != null) {
					// Pull-down case: old rows are dropped only once new data has arrived, so a
					// failed refresh keeps the current list.
					if(pullTaget){
						ranks.clear();
						HomePageActivity.this.page = 1;
						Toast.makeText(HomePageActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
						pullTaget = false;
						rankList.setMode(PullToRefreshBase.Mode.BOTH);
					}
					for (Rank rank : tempRanks) {
						ranks.add(rank);
					}
					adapter.notifyDataSetChanged();
					rankList.onRefreshComplete();
				}else{
					Toast.makeText(HomePageActivity.this, "没有了", Toast.LENGTH_SHORT).show();
					rankList.onRefreshComplete();
					// Turning off pull-up stops further page requests until a later successful
					// pull-down sets BOTH again.
					rankList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(HomePageActivity.this, "获取榜单失败", Toast.LENGTH_SHORT).show();
				// Only pull-up advanced page before requesting, so only that case steps it back. A
				// failed pull-down leaves page and pullTaget unchanged.
				if(!pullTaget){
					HomePageActivity.this.page--;
				}
				loadingLayout.setVisibility(View.GONE);
				// Called on both success and error so the pull indicator never stays spinning.
				rankList.onRefreshComplete();
			}
		});
		mQueue.add(sr);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the flag makes any run that is still pending skip posting to the handler, and
		// shutdown stops new runs from being scheduled.
		isStopThread = false;//退出轮播图
		scheduledExecutorService.shutdown();
		// Stopping the queue keeps pending responses from reaching this activity's views after it
		// is gone.
		mQueue.stop();
		// The image memory cache is cleared only when ranks had been loaded.
		if (ranks != null && ranks.size() != 0) {
			ImageLoader.getInstance().clearMemoryCache();
			ranks.clear();
		}
		super.onDestroy();
	}

	private class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions 0 and 1 are rows ahead of the ranks, including the header from initView.
			// For example, position 2 opens ranks.get(0).
			if (position - 2 >= 0) {
				Intent intent = new Intent(HomePageActivity.this, OptionsActivity.class);
				intent.putExtra("rankId", ranks.get(position - 2).getRankId());
				startActivity(intent);
			}
		}
	}
	private void regToWx(){
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true); 
        api.registerApp("WX_APP_ID_PLACEHOLDER");
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// The switch handles the fixed buttons; category tiles fall through it to the loop below.
		switch(v.getId()){
			case R.id.top_left:
				intent = new Intent(context,UserCenterActivity.class);
				startActivity(intent);
				break;
				case R.id.seach_keyword:
					intent = new Intent(context,SearchActivity.class);
					startActivity(intent);
					break;
			case R.id.top_right:
				intent = new Intent(context, TypeActivity.class);
				// top_right and home_more_type open TypeActivity the same way, with extra taget
				// set to 2 and request code 0.
				intent.putExtra("taget", 2);
				startActivityForResult(intent, 0);
				break;
			case R.id.home_rank_left://精品店铺
				intent = new Intent(context, ChoicenessShopsActivity.class);
				startActivity(intent);
				break;
			case R.id.home_rank_right:
				intent = new Intent(context, HotRankActivity.class);
				startActivity(intent);
				break;
			case R.id.home_more_type:
				intent = new Intent(context, TypeActivity.class);
				intent.putExtra("taget", 2);
				startActivityForResult(intent, 0);
				break;
		}
		for (int i = 0; i < types.length; i++) {
			if (v.getId() == types[i]) {
				MyType type = new MyType();
				// For example, the third tile, main_type3, is index 2, so it sends type id 3 with
				// typeNames[2].
				type.setTypeId(i+1);
				type.setTypeName(typeNames[i]);
				intent = new Intent(context, TestActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		}
	}
	//属于轮播图的方法
		//轮播图切换任务
		private class ViewPagerTask implements Runnable{
			@Override
			public void run() {
				if (isStopThread) {
					// Wraps modulo 3, so the value runs 0, 1, 2 and then back to 0.
					currentItem = (currentItem +1)%3;
					// The message carries no data; the handler reads currentItem when it runs.
					handler.obtainMessage().sendToTarget();//通过Handler切换图片
				}
			}
		}
}
