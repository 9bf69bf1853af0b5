/*
 * Lets the user type a keyword or pick one from a locally stored search history, then hands the
 * keyword on. Keywords are kept as SearchResult rows through LitePal, and a note that is already
 * stored is not saved again. The history list and its clear-history footer are shown only when
 * rows exist. When the screen is opened with a searchKeyWord extra, the chosen keyword is returned
 * to the caller with result code 10; otherwise a SearchResultActivity is started. Either way the
 * screen then finishes.
 */
package net.welvetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.welvetix.app.bean.SearchResult;

import org.litepal.crud.DataSupport;

public class SearchActivity extends BaseActivity {
	EditText searchEt;
	RelativeLayout noRecord;
	LinearLayout yesRecord;
	ListView recordLv;
	List<SearchResult> listSR;
	TextView searchBtn;
	String KeyWord;

	// 是否是启动的先前页面传来的搜索
	boolean mark = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_search);
		initView();
		// Runs after initView because it toggles the history views that initView looks up.
		getSearchResult();
	}

	private void initView() {
		KeyWord = getIntent().getStringExtra("searchKeyWord");
		if (KeyWord != null) {
			mark = true;
		}

		ImageView back = (ImageView) findViewById(R.id.seach_back);
		back.setOnClickListener(this);
		searchEt = (EditText) findViewById(R.id.seach_keyword_ed);
		if (mark) {
			searchEt.setText(KeyWord);
			// Places the cursor after the prefilled keyword.
			searchEt.setSelection(KeyWord.length());
		}
		searchEt.setOnEditorActionListener(new myEditorActionListener());
		noRecord = (RelativeLayout) findViewById(R.id.noRecord);
		yesRecord = (LinearLayout) findViewById(R.id.yesRecord);
		searchBtn = (TextView) findViewById(R.id.search);
		recordLv = (ListView) findViewById(R.id.recordLv);
		recordLv.setOnItemClickListener(new myItemClickListener());
		View view = View.inflate(this, R.layout.gm_search_record_foot, null);
		TextView clearSearchHistory = (TextView) view
				.findViewById(R.id.clearSearchHistory);
		clearSearchHistory.setOnClickListener(this);
		recordLv.addFooterView(view);
		searchBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			toSearching();
			break;
		case R.id.clearSearchHistory:
			// Deletes every stored keyword, then empties the in-memory list the adapter shows and
			// switches back to the no-record layout.
			DataSupport.deleteAll(SearchResult.class);
			listSR.clear();
			noRecord.setVisibility(View.VISIBLE);
			yesRecord.setVisibility(View.GONE);
			break;
		case R.id.seach_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 开启搜索
	 */
	private void toSearching() {
		String search = searchEt.getText().toString();
		// Empty input only shows a toast, and the screen stays open.
		if (search.isEmpty()) {
			Toast.makeText(this, "搜索条件不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// A keyword already stored as a note is not saved again, so the history holds each
			// keyword once.
			List<SearchResult> r = DataSupport.where("note = ?", search).find(SearchResult.class);
			if (r.size() == 0) {
				SearchResult sr = new SearchResult();
				sr.setNote(search);
				sr.save();
			}
			intentTo(search);
		}
	}

	private void intentTo(String keyword) {
		if (mark) {
			Intent intent = new Intent();
			intent.putExtra("searchKeyWord", keyword);
			// Result code 10 is the value SearchResultActivity checks in onActivityResult.
			setResult(10, intent);
		} else {
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("searchKeyWord", keyword);
			startActivity(intent);
		}
		finish();

	}

	/**
	 * 获取历史搜索记录
	 */
	private void getSearchResult() {
		// When no rows exist, no adapter is set and the layouts keep their initial visibility.
		listSR = DataSupport.findAll(SearchResult.class);
		if (listSR.size() != 0) {
			noRecord.setVisibility(View.GONE);
			yesRecord.setVisibility(View.VISIBLE);
			MyAdapter adapter = new MyAdapter(listSR);
			recordLv.setAdapter(adapter);
		}
	}

	private class myItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			intentTo(listSR.get(position).getNote());
		}

	}

	private class myEditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_NULL) {
				toSearching();
				handled = true;
			}
			return handled;
		}

	}

	private class MyAdapter extends BaseAdapter {
		List<SearchResult> list;

		public MyAdapter(List<SearchResult> list) {
			if (list != null) {
				this.list = list;
			}
		}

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
			ViewHolder holder = null;
			// Reuses a recycled row's holder, so findViewById runs once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SearchActivity.this,
						R.layout.gm_search_record_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.record_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(list.get(position).getNote().toString());
			return convertView;
		}

		private class ViewHolder {
			TextView tv;
		}
	}

}
