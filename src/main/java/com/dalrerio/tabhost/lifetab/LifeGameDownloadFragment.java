/*
 * Builds the game download screen as a three-page ViewPager holding the recommend, category and
 * ranking fragments, with titles in the same order, and reuses the wallet pager adapter to serve
 * them.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrerio.R;
import com.dalrerio.tabhost.persontab.PersonWalletFragmentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 游戏下载首页：推荐、分类、排行三页。页面放在 Activity 的 FragmentManager 中，
 * 推荐页的“更多游戏”按标签 "download" 找到本页并切到排行（第 2 页）
 */
public class LifeGameDownloadFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.life_game_download_fragment, container, false);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new LifeGameDownloadRecommend());
        fragments.add(new LifeGameDownloadClassification());
        fragments.add(new LifeGameDownloadRanking());
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit of 2 keeps both neighbouring pages alive, so with three pages all of them stay
        // created and no page's view is torn down and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);
        // The activity's FragmentManager is used rather than a child manager, which is what lets
        // other pages find this one by tag.
        viewPager.setAdapter(new PersonWalletFragmentAdapter(getFragmentManager(), fragments,
                Arrays.asList("推荐", "分类", "排行")));
        return view;
    }
}
