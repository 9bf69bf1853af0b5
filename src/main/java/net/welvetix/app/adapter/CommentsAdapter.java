/*
 * Binds a list of Comment objects to rows built from gm_comment_item, one row per list entry.
 * getView inflates a row only when it has no recycled view to reuse, and caches the row's child
 * views in a ViewHolder stored as the view's tag. Each row shows the date text, the comment body,
 * the user name and the user's avatar image. The list is kept by reference, so the host must
 * refresh the adapter after changing it.
 */
package net.welvetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.welvetix.app.R;
import net.welvetix.app.bean.Comment;
import net.welvetix.app.utils.PublicUtils;

public class CommentsAdapter extends BaseAdapter {
	List<Comment> list;
	Context context;
	// 简单的图片缓存
	DisplayImageOptions options;

	public CommentsAdapter(List<Comment> list, Context context) {
		this.list = list;
		this.context = context;

		options = PublicUtils.getDisplayImageHeadOptions();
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
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.gm_comment_item, null);
			holder.commentImage = (ImageView) convertView.findViewById(R.id.comment_item_UserImage);
			holder.commentData = (TextView) convertView.findViewById(R.id.comment_item_UserData);
			holder.commentContent = (TextView) convertView.findViewById(R.id.comment_item_UserContent);
			holder.commentName = (TextView) convertView.findViewById(R.id.comment_item_UserName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The literal "刚刚" is shown unchanged; any other value loses its last six characters and
		// has every "T" turned into a space, so it must be at least six characters long.
		if (list.get(position).getData().equals("刚刚")) {
			holder.commentData.setText(list.get(position).getData());
		} else {
			holder.commentData.setText(list.get(position).getData().substring(0, list.get(position).getData().length() - 6).replaceAll("T", " "));
		}
		holder.commentContent.setText(list.get(position).getCommentContent());
		// Only an empty name gets the "匿名用户" label.
		if (list.get(position).getCommentUserName().equals("")) {
			holder.commentName.setText("匿名用户");
		} else {
			holder.commentName.setText(list.get(position).getCommentUserName());
		}

		// The stored image path is appended to a fixed host prefix, and the shared ImageLoader
		// loads it with the head options built in the constructor.
		ImageLoader.getInstance().displayImage("http://images.app-host.example/" + list.get(position).getCommentUserImage(), holder.commentImage, options);
		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView commentImage;
		TextView commentData;
		TextView commentContent;
		TextView commentName;
	}
}
