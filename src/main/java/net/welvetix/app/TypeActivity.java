/*
 * Lists the rank types and either returns the chosen one to the caller or opens TestActivity with
 * it. Types are read from the local LitePal store. If the store is empty, they are fetched once,
 * saved one by one by strToJson, and then shown by calling initData again. The "taget" extra
 * chooses what a tap does, and every tap closes the activity.
 */
package net.welvetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvetix.app.bean.MyType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class TypeActivity extends BaseActivity {

	ListView listType;
	ImageView back;
	ProgressBar pb;

	RequestQueue mQueue;
	List<MyType> typeList;
	int taget;
	/**
	 * Set when parsing fails, so onDestroy removes the partly saved types.
	 */
	boolean typesIncomplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_type);

		mQueue = Volley.newRequestQueue(this);

		taget = getIntent().getIntExtra("taget", 0);

		initView();
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back_public);
		back.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.titlename_public);
		textView.setText("分类");
		pb = (ProgressBar) findViewById(R.id.pb_public);
		listType = (ListView) findViewById(R.id.type_list);
		listType.setOnItemClickListener(new myOnItemClickListener());
	}

	private void initData() {
		// Rows are built from this list, so a tapped position indexes the same list.
		typeList = DataSupport.findAll(MyType.class);
		// With an empty store the list stays empty until the network response calls initData
		// again.
		if (typeList.size() == 0) {
			pb.setVisibility(View.VISIBLE);
			getData();
		} else {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();

			for (int i = 0; i < typeList.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("text", typeList.get(i).getTypeName());
				list.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.gm_type_item, new String[] { "text" },
					new int[] { R.id.type_name });
			listType.setAdapter(adapter);
		}
	}

	private void getData() {
		StringRequest sr = new StringRequest("http://app.welvetix.net/alltype",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// strToJson must save the types before initData, because initData reads
						// them back from the store rather than using the parsed list.
						strToJson(response);
						// 重新调用一遍initData方法
						initData();
						pb.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(TypeActivity.this, "获取分类失败",
								Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.GONE);
					}
				});
		mQueue.add(sr);
	}

	private void strToJson(String json) {
		// The type with id 0 is saved before parsing, so it is stored even when the response
		// cannot be parsed.
		typeList = new ArrayList<MyType>();
		// 添加一个假的type
		MyType mtype = new MyType();
		mtype.setTypeId(0);
		mtype.setTypeName("全部");
		mtype.save();
		typeList.add(mtype);

		try {
			JSONObject retJo = new JSONObject(json);
			// 排除空指针异常（对应没有数据返回）
			if (!"null".equals(retJo.get("ret"))) {
				JSONArray ja = retJo.getJSONArray("ret");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					MyType type = new MyType();
					type.setTypeId(jo.getInt("typeId"));
					// Strips CRLF pairs, so "a\r\nb" becomes "ab".
					String name = jo.getString("name").replaceAll("\\r\\n", "");
					type.setTypeName(name);

					type.save();

					typeList.add(type);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The types saved before the failure are shown now and dropped on close, so the
			// next visit fetches them again.
			typesIncomplete = true;
		}
	}

	private class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 1 sends the type back with result code 20, 2 opens TestActivity with it, and any
			// other value only closes.
			if (taget == 1) {
				Intent data = new Intent();
				data.putExtra("type", typeList.get(position));
				setResult(20, data);
			} else if (taget == 2) {
				Intent intent = new Intent(TypeActivity.this, TestActivity.class);
				intent.putExtra("type", typeList.get(position));
				startActivity(intent);

			}
			finish();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
		// Deleting every MyType empties the store, so the next visit takes the fetch branch of
		// initData.
		if (typesIncomplete)
			DataSupport.deleteAll(MyType.class);
	}
}
