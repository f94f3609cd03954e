/*
 * Pager adapter that serves a fixed list of fragments with matching titles; position i returns
 * fragment i and title i, so titles needs at least as many entries as fragments and in the same
 * order.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分页显示一组 Fragment，页标题与 Fragment 一一对应
 */
public class PersonWalletFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public PersonWalletFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes only from fragments, so titles are read for positions 0 up to this
        // count minus one.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
