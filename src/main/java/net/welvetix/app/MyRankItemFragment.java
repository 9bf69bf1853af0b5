/*
 * One page of the user's rank lists, loaded a page at a time by pulling up at the end.
 * onActivityCreated reads "taget" and "uuid", wires the list to an adapter over ranks, and
 * requests page 1. Each pull-up increments page and requests the next one. Successful replies
 * append rows, while an error undoes the page increment. Tapping a row opens OptionsActivity with
 * the rank id, or the rearranger id when taget is 1.
 */
package net.welvetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class MyRankItemFragment extends Fragment {

	View view;
	PullToRefreshListView ranklist;
	ListView list;
	private RequestQueue mQueue;
	List<Rank> ranks;// 要填充的数据
	private MyRanksAdapter adapter;
	LinearLayout empty;
	private String uuid;
	private int taget;// 获取数据源的目标值(0为收藏，1为重排，2为参与)

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.gm_myrankitemfragment, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		taget = b.getInt("taget");
		uuid = b.getString("uuid");
		mQueue = Volley.newRequestQueue(getActivity());
		ranks = new ArrayList<Rank>();
		ranklist = (PullToRefreshListView) view.findViewById(R.id.my_ranklist);
		empty = (LinearLayout) view.findViewById(R.id.empty);
		// Only pulling from the end is enabled, so the empty pull-down callback below never does
		// anything.
		ranklist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ranklist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is advanced before the request and reverted by mErrorListener. For example,
				// a failed load of page 2 sets page back to 1, and the next pull requests 2 again.
				page++;
				getData(page);
			}

		});
		list = ranklist.getRefreshableView();
		registerForContextMenu(list);
		adapter = new MyRanksAdapter(ranks, getActivity());
		list.setAdapter(adapter);
		ranklist.setOnItemClickListener(new listOnItemClickListener());
		getData(page);
	}

	/**
	 * Initialised at construction, so the first getData call in onActivityCreated asks for page 1.
	 */
	int page = 1;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PublicUtils.stopQueue(mQueue);
	}

	private void getData(int page) {
		// 获取 我的收藏、我的重排等榜单数据
		String type = "collect";
		// A taget outside 0–2 keeps the "collect" default.
		switch (taget) {
		case 0:
			type = "collect";
			break;
		case 1:
			type = "rearranger";
			break;
		case 2:
			type = "voted";
			break;
		}
		String url = "http://app.rankapp.example/user/" + type + "?mid=" + uuid
				+ "&page=" + page;
		StringRequest sr = new StringRequest(url, new mSuccessListener(),
				new mErrorListener());
		mQueue.add(sr);
	}

	private class listOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are offset by one: position 0 is ignored and position n reads ranks entry
			// n-1.
			if (position - 1 >= 0) {
				Intent intent = new Intent(MyRankItemFragment.this
						.getActivity(), OptionsActivity.class);
				// 这里判断的rearrangerId和rankId
				if (taget == 1) {
					intent.putExtra("taget", 1);
					intent.putExtra("rankId",
							ranks.get(position - 1).getRearrangerId());
				} else {
					intent.putExtra("rankId", ranks.get(position - 1)
							.getRankId());
				}
				startActivity(intent);
			}
		}
	}

	private class mErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			page--;
			ranklist.onRefreshComplete();
			Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private class mSuccessListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			// The parser receives taget so it can handle each list type's reply.
			List<Rank> tempList = PublicUtils.resolveJsonRankList(response,
					taget);
			// The empty view appears only when nothing has ever loaded. A null result after
			// earlier pages means there is no more data, which shows a toast, and page is not
			// reverted in that case.
			if ((tempList == null) && (ranks.size() == 0)) {
				empty.setVisibility(View.VISIBLE);
				ranklist.onRefreshComplete();
			} else {
				if (tempList != null) {
					for (Rank rank : tempList)
						ranks.add(rank);
				}
				if (tempList == null) {
					Toast.makeText(getActivity(), "没有了", Toast.LENGTH_SHORT)
							.show();
				}
				adapter.notifyDataSetChanged();
				ranklist.onRefreshComplete();
			}
		}

	}

}
