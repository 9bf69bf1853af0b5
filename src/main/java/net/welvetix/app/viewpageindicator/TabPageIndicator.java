/*
 * Builds one equal-width text tab for each page of a ViewPager's adapter, titled by getPageTitle,
 * and keeps the current page's tab selected and colored. setViewPager needs the pager to have its
 * adapter already. It registers this view as the pager's page-change listener, rebuilds the tabs
 * and highlights the current item. A tab click moves the pager, and the pager's onPageSelected
 * callback recolors the tabs, so both directions end in setCurrentTab.
 */
package net.welvetix.app.viewpageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签指示器：每页一个标签（getPageTitle），当前页的标签选中变色，点标签切换到那一页。
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private static final int COLOR_SELECTED = 0xFFE84C3D;
	private static final int COLOR_NORMAL = 0xFF666666;

	private ViewPager viewPager;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// setOnPageChangeListener holds a single listener, so this replaces any listener the pager
		// had before.
		viewPager.setOnPageChangeListener(this);
		// Clearing first lets a second call rebuild the tabs for a changed adapter instead of
		// appending to the old ones.
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// Converts 10 dp to pixels; at density 2.0 this gives 20 px on every side.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			// The anonymous click listener needs a final copy, because the loop variable i
			// changes.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 splits the row evenly; three pages give each tab a third.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentTab(viewPager.getCurrentItem());
	}

	/**
	 * Every child is cast to TextView. A position outside 0..childCount-1 leaves all tabs in the
	 * normal color.
	 */
	private void setCurrentTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
