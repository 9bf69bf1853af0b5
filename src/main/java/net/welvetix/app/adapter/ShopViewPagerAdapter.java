/*
 * Supplies a ViewPager with one OptionsShopFragment per Shop. Each fragment's Bundle carries its
 * shop under "shop", plus the rankId given at construction under "rankId".
 */
package net.welvetix.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import net.welvetix.app.OptionsShopFragment;
import net.welvetix.app.bean.Shop;

public class ShopViewPagerAdapter extends FragmentPagerAdapter {

	List<Shop> shops;
	int rankId;

	public ShopViewPagerAdapter(FragmentManager fm, List<Shop> shops, int rankId) {
		super(fm);
		this.shops = shops;
		this.rankId = rankId;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = new OptionsShopFragment();
		Bundle b = new Bundle();
		b.putSerializable("shop", shops.get(position));
		// Every page receives the same rankId.
		b.putInt("rankId", rankId);
		f.setArguments(b);
		return f;
	}

	@Override
	public int getCount() {
		return shops.size();
	}

}
