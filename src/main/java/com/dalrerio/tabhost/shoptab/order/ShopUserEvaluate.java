/*
 * Fragment for rating an order, with a star rating bar, a set of selectable tags and two buttons.
 * ShopHistoryOrder adds it under the tag "evaluate", and the commit button looks up that same tag
 * to remove it, so the two must match. onCreateView inflates the layout and runs initView before
 * initData, because initData uses the mFlowLayout that initView sets.
 */
package com.dalrerio.tabhost.shoptab.order;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.tabhost.persontab.PersonServiceCenter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Set;

/**
 * 描述：用户评价
 */
public class ShopUserEvaluate extends Fragment implements View.OnClickListener {
    private RatingBar flexibleRatingBar;
    private TextView tvNotice;
    private Button btnCommit;
    private Button btnComplain;
    private TagFlowLayout mFlowLayout;
    private LinearLayout ll;

    /**
     * Tag labels shown in the flow layout, one chip per entry in this order.
     */
    private String[] mVals = new String[]
            {"配送快", "新鲜", "物美价廉", "态度好", "牛奶",};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.shop_user_evaluate, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {

        // The inflater comes from the host activity and builds one chip view per tag.
        final LayoutInflater mInflater = LayoutInflater.from(getActivity());
        mFlowLayout.setAdapter(new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Inflated against mFlowLayout without attaching, so the chip gets its layout
                // params from that parent while TagFlowLayout adds the view itself.
                TextView tv = (TextView) mInflater.inflate(R.layout.tv, mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });

    }

    private void initView(View view) {

        btnComplain = (Button) view.findViewById(R.id.btn_complain);
        btnComplain.setOnClickListener(this);
        btnCommit = (Button) view.findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);

        mFlowLayout = (TagFlowLayout) view.findViewById(R.id.flowlayout);
        tvNotice = (TextView) view.findViewById(R.id.tv_notice);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        // Tapping the background container closes the soft keyboard, using that container's window
        // token.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }
        });
        flexibleRatingBar = (RatingBar) view.findViewById(R.id.flexibleRatingBar);
                flexibleRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Shows the current rating; for example, 3.5 stars gives "您给出的评分为：3.5分".
                        // It fires for changes made by the user and by code alike, since fromUser
                        // is not checked.
                        tvNotice.setText("您给出的评分为："+rating+"分");
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Removing the fragment tagged "evaluate" takes this evaluation screen off the
                // container.
                FragmentManager manager = getFragmentManager();
                Fragment fragment = manager.findFragmentByTag("evaluate");
                manager.beginTransaction().remove(fragment).commit();
                break;
            case R.id.btn_complain:

               // Opens PersonServiceCenter as a new activity; this fragment stays where it is.
               startActivity(new Intent(getActivity(), PersonServiceCenter.class));

                break;
        }
    }
}
