/*
 * Supplies a ViewPager with prebuilt NewsFragment pages, one per channel, paired by index with the
 * channel bean list. Before a fragment is handed out it receives its ChannelBean, so both lists
 * must have the same order and at least as many beans as fragments. The page count comes from the
 * fragment list, and titles are channel names in upper case.
 */
package com.galbemex.dingsheng.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.galbemex.dingsheng.bean.ChannelBean;
import com.galbemex.dingsheng.fragment.NewsFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragmentsList;
	private List<ChannelBean> beans;
	private FragmentManager fm;
	
	public NewsFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public NewsFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments,
			List<ChannelBean> channelBeans) {
		super(fm);
		this.fragmentsList=fragments;
		this.beans = channelBeans;
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return beans.get(position).getName().toUpperCase();
	}
	@Override
	public Object instantiateItem(View container, int position) {
		// The cast requires every element of the fragment list to be a NewsFragment, or a
		// ClassCastException follows.
		NewsFragment fra= (NewsFragment) (fragmentsList.get(position));
		fra.SetChannelBean(beans.get(position));
		return fra;
	}
	@Override
	public Fragment getItem(int position) {
		NewsFragment fra= (NewsFragment) (fragmentsList.get(position));
		// The bean is assigned again on every request, so a re-fetched fragment still matches its
		// position.
		fra.SetChannelBean(beans.get(position));
		return fra;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

}
