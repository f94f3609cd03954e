/*
 * Wallet screen with three tabs for expense, income and unfinished orders. Titles and pages are
 * paired by list position and given to one adapter that drives the ViewPager and TabLayout. The
 * back area finishes the hosting Activity.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrerio.R;

import java.util.ArrayList;
import java.util.List;

public class PersonWalletFragment extends Fragment implements View.OnClickListener {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.person_item_mywallet, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		List<Fragment> fragments = new ArrayList<>();
		List<String> titleList = new ArrayList<>();
		titleList.add("支出");
		titleList.add("收入");
		titleList.add("未完成");
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
		// The child manager is used because the pages are nested inside this fragment.
		FragmentManager manager = getChildFragmentManager();
		PersonWalletEarnPager earnPager = new PersonWalletEarnPager();
		PersonWalletPayPager payPager = new PersonWalletPayPager();
		PersonWalletUnPay unPayPager = new PersonWalletUnPay();
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		LinearLayout llBack = (LinearLayout) view.findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		// This order must match titleList: position 0 is the pay pager under the expense title,
		// and position 1 is the earn pager under the income title.
		fragments.add(payPager);
		fragments.add(earnPager);
		fragments.add(unPayPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.addTab(tabLayout.newTab().setText(titleList.get(0)));
		tabLayout.addTab(tabLayout.newTab().setText(titleList.get(1)));
		tabLayout.addTab(tabLayout.newTab().setText(titleList.get(2)));
		PersonWalletFragmentAdapter adapter = new PersonWalletFragmentAdapter(manager, fragments, titleList);
		viewPager.setAdapter(adapter);
		// With three pages, a limit of 2 keeps both other pages alive from any position, so no
		// page is destroyed and reloaded when switching.
		viewPager.setOffscreenPageLimit(2);
		// setupWithViewPager rebuilds the tabs from the adapter, replacing the three tabs added
		// above.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabsFromPagerAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_back:
				getActivity().finish();
			break;

			default:
			break;
		}
	}
}
