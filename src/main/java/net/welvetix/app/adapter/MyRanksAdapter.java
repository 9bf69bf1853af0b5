/*
 * Binds a list of Rank objects to gm_main_item rows, caching each row's views in a ViewHolder kept
 * as the view's tag. Each row shows the title, the browse, comment and collect counts with Chinese
 * labels, the description and an image. The image is fetched through the shared ImageLoader, and a
 * completion listener then decides whether to show the bitmap as loaded or scaled to the
 * ImageView's width.
 */
package net.welvetix.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import net.welvetix.app.R;
import net.welvetix.app.bean.Rank;
import net.welvetix.app.utils.PublicUtils;

public class MyRanksAdapter extends BaseAdapter {

	List<Rank> ranks;
	// 简单的图片缓存
	DisplayImageOptions options;
	Context context;

	public MyRanksAdapter(List<Rank> ranks, Context context) {
		this.ranks = ranks;

		this.context = context;
		options = PublicUtils.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return ranks.size();
	}

	@Override
	public Object getItem(int position) {
		return ranks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is final because the anonymous loading listener below captures it.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gm_main_item, null);
			holder = new ViewHolder();
			holder.rankImage = (ImageView) convertView.findViewById(R.id.rank_item_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_name);
			holder.descTv = (TextView) convertView.findViewById(R.id.rank_desc);
			holder.browsesTv = (TextView) convertView.findViewById(R.id.rank_browses);
			holder.commentsTv = (TextView) convertView.findViewById(R.id.rank_comments);
			holder.collectsTv = (TextView) convertView.findViewById(R.id.rank_collects);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(ranks.get(position).getTitle());
		holder.browsesTv.setText("浏览 " + ranks.get(position).getBrowseCount());
		holder.commentsTv.setText("评论 " + ranks.get(position).getCommentCount());
		holder.collectsTv.setText("收藏 " + ranks.get(position).getCollectCount());
		// Two full-width spaces indent the description's first line.
		holder.descTv.setText("　　" + ranks.get(position).getDescription());

		ImageLoader.getInstance().displayImage("http://images.app-host.example/" + ranks.get(position).getImageUrl(), holder.rankImage, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// 调整图片大小
				Bitmap newbm;
				try {
					// The bitmap is kept as is only when it is at least as wide as the view and
					// wider than it is tall. For example, with a 300 px view a 600x400 bitmap is
					// kept, while a 200x400 bitmap goes to the scaling branch.
					if (loadedImage.getWidth() >= holder.rankImage.getWidth()
							&& loadedImage.getWidth() > loadedImage.getHeight()
							// 若长度大于高度，则正常显示
					) {
						holder.rankImage.setImageBitmap(loadedImage);
					} else {
						// 缩放图片的尺寸
						float scaleWidth = ((float) holder.rankImage.getWidth()) / loadedImage.getWidth();
						// 缩放图片动作
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleWidth);// 长和宽放大缩小的比例
						newbm = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
						holder.rankImage.setImageBitmap(newbm);
					}
				} catch (Exception e) {
					// Any failure, such as a view that has not been measured and reports zero
					// width, is only printed, and the row keeps the bitmap the loader already
					// displayed.
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView rankImage;
		TextView titleTv;
		TextView descTv;
		TextView browsesTv;
		TextView commentsTv;
		TextView collectsTv;
	}

}
