/*
 * Adapter for the reorder screen that shows each RankOption as a row numbered by its current
 * position. It keeps the caller's list by reference, so the caller can reorder that list and the
 * next getView shows the new order.
 */
package net.welvetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.welvetix.app.R;
import net.welvetix.app.bean.RankOption;

/**
 * 重排页的选项，每行有序号、名称和拖动把手
 */
public class ResetAdapter extends BaseAdapter {
	List<RankOption> list;
	Context context;

	public ResetAdapter(List<RankOption> list, Context context) {
		this.list = list;
		this.context = context;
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
		// The id is just the position, so it changes whenever rows move and does not identify an
		// option.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored in the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gm_reset_item, null);
			holder = new ViewHolder();
			holder.optionNumber = (TextView) convertView.findViewById(R.id.reset_item_number);
			holder.optionName = (TextView) convertView.findViewById(R.id.reset_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The number comes from the position, not from the option. After a move, the option now
		// third shows "NO.3".
		holder.optionNumber.setText("NO." + (position + 1));
		holder.optionName.setText(list.get(position).getOptionName());
		return convertView;
	}

	private class ViewHolder {
		TextView optionNumber;
		TextView optionName;
	}
}
