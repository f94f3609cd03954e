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
		List<Fragment> viewList = new ArrayList<>();
		List<String> mTitleList = new ArrayList<>();
		mTitleList.add("支出");
		mTitleList.add("收入");
		mTitleList.add("未完成");
		TabLayout tableLayout = (TabLayout) view.findViewById(R.id.tab_layout);
		FragmentManager manager = getChildFragmentManager();
		PersonWalletEarnPager firstFragment = new PersonWalletEarnPager();
		PersonWalletPayPager secondFragment = new PersonWalletPayPager();
		PersonWalletUnPay thirdFragment = new PersonWalletUnPay();
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		LinearLayout llBack = (LinearLayout) view.findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		viewList.add(secondFragment);
		viewList.add(firstFragment);
		viewList.add(thirdFragment);
		tableLayout.setTabMode(TabLayout.MODE_FIXED);
		tableLayout.addTab(tableLayout.newTab().setText(mTitleList.get(0)));
		tableLayout.addTab(tableLayout.newTab().setText(mTitleList.get(1)));
		tableLayout.addTab(tableLayout.newTab().setText(mTitleList.get(2)));
		PersonWalletFragmentAdapter adapter = new PersonWalletFragmentAdapter(manager, viewList, mTitleList);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(2);
		tableLayout.setupWithViewPager(viewPager);
		tableLayout.setTabsFromPagerAdapter(adapter);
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
