/*
 * Lets the user reorder or remove the options of a ranking and then publish the new order.
 * initView reads the option list and rank id from the launching intent and binds them to a
 * drag-sort list. The drop and remove listeners edit that same list in place and refresh the
 * adapter. Tapping publish joins the current option ids and POSTs them with the stored user id. On
 * success, the reply's ret value becomes the rank id passed on to OptionsActivity, and the screen
 * finishes.
 */
package net.welvetix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvetix.app.adapter.ResetAdapter;
import net.welvetix.app.bean.RankOption;
import net.welvetix.app.utils.dslv.DragSortController;
import net.welvetix.app.utils.dslv.DragSortListView;

import org.json.JSONObject;

public class ResetActivity extends BaseActivity {
	/**
	 * Shared with the adapter and both drag listeners; its current order is what gets published.
	 */
	List<RankOption> list;
	ResetAdapter adapter;
	ProgressBar pb;
	SharedPreferences sp;
	int rankId;
	private RequestQueue mQueue;

	// 拖拽排序
	private DragSortController mController;
	/**
	 * Exchanges the two entries rather than shifting the ones between them: dropping row 0 onto
	 * row 2 of [A, B, C] gives [C, B, A].
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				RankOption temTo = list.get(to);
				RankOption temFrom = list.get(from);
				list.set(from, temTo);
				list.set(to, temFrom);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			list.remove(which);
			// Removing the last option closes the screen, since nothing would be left to publish.
			if (list.size() == 0) {
				finish();
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_reset);
		initView();
	}

	private void initView() {
		// The list must arrive as a serializable extra. With no extra or an empty list, the screen
		// finishes before any view or request queue is set up.
		list = (List<RankOption>) getIntent().getSerializableExtra("optionInfo");
		if (list == null || list.size() == 0) {
			finish();
			return;
		}
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Defaults to 0 when the caller passes no rankId; the value is placed in the publish URL
		// path.
		rankId = getIntent().getIntExtra("rankId", 0);
		mQueue = Volley.newRequestQueue(this);
		ImageView back = (ImageView) findViewById(R.id.reset_back);
		back.setOnClickListener(this);
		TextView publish = (TextView) findViewById(R.id.reset_publish);
		publish.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.reset_pb);

		DragSortListView listView = (DragSortListView) findViewById(R.id.dslv);
		// 设置拖拽
		mController = buildController(listView);
		listView.setFloatViewManager(mController);
		listView.setOnTouchListener(mController);
		listView.setDragEnabled(true);
		listView.setDropListener(onDrop);
		listView.setRemoveListener(onRemove);
		adapter = new ResetAdapter(list, this);
		listView.setAdapter(adapter);
	}

	/**
	 * 设置拖拽
	 */
	public DragSortController buildController(DragSortListView dslv) {
		// A drag starts on touch-down on each row's drag handle, and a fling removes the row,
		// which reaches onRemove.
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		return controller;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_back:
			finish();
			break;
		case R.id.reset_publish:
			pb.setVisibility(View.VISIBLE);
			Toast.makeText(this, "正在发表...", Toast.LENGTH_SHORT).show();
			StringBuilder sb = new StringBuilder();
			for (RankOption option : list) {
				sb.append(option.getOptionId() + ",");
			}
			// Drops the trailing comma: ids 3, 7 and 9 become "3,7,9," and then "3,7,9".
			String result = sb.substring(0, sb.length() - 1);
			resetPublish(result);
			break;
		default:
			break;
		}

	}

	/**
	 * 重新排列发表
	 * 
	 * @param result
	 */
	private void resetPublish(final String result) {
		String url = "https://api.ranking.example/bang/" + rankId + "/arrange";
		StringRequest sr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						pb.setVisibility(View.GONE);
						Toast.makeText(ResetActivity.this, "发表成功",
								Toast.LENGTH_SHORT).show();
						// The new rank id comes from the reply's ret field; strToJson yields 0
						// when the reply cannot be parsed.
						int ResetRankId = strToJson(response);
						Intent intent = new Intent(ResetActivity.this,
								OptionsActivity.class);
						intent.putExtra("taget", 1);
						intent.putExtra("rankId", ResetRankId);
						intent.putExtra("prompt", 100);
						startActivity(intent);
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ResetActivity.this, "发表失败,请检查网络连接",
								Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// mid is the uuid saved under userInfo, or an empty string when none is stored.
				map.put("mid", sp.getString("uuid", ""));
				map.put("optionids", result);
				return map;
			}
		};
		mQueue.add(sr);
	}

	/**
	 * Parses the response as a JSON object and reads its integer ret; any exception is printed and
	 * 0 is returned.
	 */
	private int strToJson(String response) {
		int ResetRankId = 0;
		try {
			JSONObject obj = new JSONObject(response);
			ResetRankId = obj.getInt("ret");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ResetRankId;
	}

	public DragSortController getController() {
		return mController;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatchers of the queue created in initView.
		mQueue.stop();
	}
}
