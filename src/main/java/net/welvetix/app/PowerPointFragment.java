/*
 * Shows one option as "NO.n name" with its image. Tapping the image hands n back to the hosting
 * activity as the "number" extra with result code 20, then closes that activity. Without arguments
 * it falls back to the base Fragment view and sets no listener.
 */
package net.welvetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.welvetix.app.bean.RankOption;
import net.welvetix.app.utils.PublicUtils;

public class PowerPointFragment extends Fragment {

	int nums;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle b = getArguments();
		View v;
		// With no arguments, nums stays 0 and the image has no click listener.
		if (b == null) {
			v = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			RankOption option = (RankOption) b.getSerializable("object");
			nums = b.getInt("nums");
			v = inflater.inflate(R.layout.powerpoint_itemview, container, false);
			TextView name = (TextView) v.findViewById(R.id.ppItem_name);
			ImageView image = (ImageView) v.findViewById(R.id.ppItem_imaeg);
			// The number and the name are separated by a full-width space character.
			name.setText("NO." + nums + "　" + option.getOptionName());
			ImageLoader.getInstance().displayImage(
					"http://images.rankapp.example/" + option.getOptionImageUrl(), image,
					PublicUtils.getDisplayImageOptions());
			image.setOnClickListener(new listener());
		}
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private class listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// nums is the 1-based page number read from the arguments in onCreateView.
			intent.putExtra("number", nums);
			getActivity().setResult(20, intent);
			getActivity().finish();
		}
	}

}
