/*
 * Pages through a list of RankOption objects passed in the "power" extra, one PowerPointFragment
 * per option, with a circle indicator under the pager. Each page receives its option and its
 * 1-based number.
 */
package net.welvetix.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

import net.welvetix.app.bean.RankOption;
import net.welvetix.app.viewpageindicator.CirclePageIndicator;

public class PowerPointActivity extends FragmentActivity {
	List<RankOption> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powerpointview);
		// The "power" extra must be a serialized List of RankOption; its size sets the page count.
		list = (List<RankOption>) getIntent().getSerializableExtra("power");
		ViewPager pager = (ViewPager) findViewById(R.id.powerpoint_pager);
		pagerAdapter adapter = new pagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
		mIndicator.setViewPager(pager);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list when the activity is destroyed.
		list.clear();
	}

	private class pagerAdapter extends FragmentPagerAdapter {

		public pagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = new PowerPointFragment();
			Bundle b = new Bundle();
			b.putSerializable("object", list.get(position));
			// Numbers are 1-based, so the first page is labelled NO.1.
			b.putInt("nums", (position + 1));
			f.setArguments(b);
			return f;
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}
}
