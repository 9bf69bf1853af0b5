/*
 * Feeds a ViewPager with one HomeHeaderFragment per MySlide, handing each fragment its slide in a
 * Bundle under the "Slide" key; the page count equals the list size.
 */
package net.welvetix.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import net.welvetix.app.HomeHeaderFragment;
import net.welvetix.app.bean.MySlide;

public class HomeHeaderPagerAdapter extends FragmentPagerAdapter {

	List<MySlide> list;

	public HomeHeaderPagerAdapter(FragmentManager fm, List<MySlide> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {

		// FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
		// position, so one fragment is built per page.
		Fragment f = new HomeHeaderFragment();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("Slide", list.get(position));
		f.setArguments(mBundle);
		return f;
	}

	@Override
	public int getCount() {
		return list.size();
	}

}
