/*
 * Fragment that inflates the choose_pay_type layout and registers itself as the click listener for
 * its ll_we_chat row.
 */
package com.dalrerio.tabhost.paytab;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrerio.R;

public class ChoosePayTypeFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflates without attaching to container, as onCreateView requires, and wires the row before
     * returning.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_pay_type, container, false);
        initView(view);
        return view;
    }

    /**
     * Only ll_we_chat gets this fragment as its listener; no other view is wired here.
     */
    private void initView(View view) {
        LinearLayout llWeChatPay = (LinearLayout) view.findViewById(R.id.ll_we_chat);
        llWeChatPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }
}
