/*
 * Hosts three tabbed pages of the user's own rank lists, each a MyRankItemFragment, under a title
 * bar with a back button. The caller passes "uuid" in the intent. Each page receives that uuid
 * plus its index as "taget", and the fragment uses the index to choose which list to load.
 * TabPageIndicator is bound to the ViewPager and takes its tab titles from TITLE.
 */
package net.welvetix.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.welvetix.app.viewpageindicator.TabPageIndicator;

public class MyRankActivity extends FragmentActivity {

	/**
	 * Its length sets the page count, and each index matches the taget value the page fragment
	 * interprets.
	 */
	private static final String[] TITLE = new String[] { "我的收藏", "我的重排",
			"我的参与" };
	ImageView back_public;
	String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_myrank);
		uuid = getIntent().getStringExtra("uuid");
		back_public = (ImageView) findViewById(R.id.back_public);
		back_public.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRankActivity.this.finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.titlename_public);
		title.setText("我的榜单");
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.rank_pager);
		// With three pages, a limit of 2 keeps every page alive once created, so swiping does not
		// rebuild pages and reload their data.
		pager.setOffscreenPageLimit(2);

		pager.setAdapter(adapter);
		TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.rank_indicator);
		mIndicator.setViewPager(pager);
	}

	private class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the FragmentManager holds no fragment for this position; the
			// arguments carry the page index and the user id.
			Fragment fragment = new MyRankItemFragment();
			Bundle b = new Bundle();
			b.putInt("taget", position);
			b.putString("uuid", uuid);
			fragment.setArguments(b);
			return fragment;
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position];
		}

	}

}
