/*
 * Builds a cancellable picker of integer prices inside a fragment. The "price" argument list
 * becomes one button per value in a flow layout. Tapping a button writes its value into a price
 * text view of the hosting activity, then removes the fragment found under the tag
 * "chooseFragment". Cancel removes that same fragment without changing any text. The fragment must
 * carry the "price" argument before its view is created.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrerio.R;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class LifeGamePointDetailChoosePrice extends Fragment {
    private List<Integer> list;
    private Button button;
    private FragmentManager manager;
    private Fragment fragment;
    private FlowLayout flChoosePrice;
    private TextView tv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.life_game_point_choose_price, container, false);
        list = new ArrayList<>();
        manager = getFragmentManager();
        // Both click handlers remove the fragment looked up by this tag, not a reference to this
        // instance, so the picker has to be added under "chooseFragment".
        fragment = manager.findFragmentByTag("chooseFragment");
        button = (Button) view.findViewById(R.id.btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.beginTransaction().remove(fragment).commit();
            }
        });
        // The arguments must hold an Integer ArrayList under "price"; an empty list yields no
        // price buttons, leaving only cancel.
        list = getArguments().getIntegerArrayList("price");

        flChoosePrice = (FlowLayout) view.findViewById(R.id.fl_choose_price);
        for (int i = 0; i < list.size(); i++) {
            Button button = (Button) inflater.inflate(R.layout.price_choose_tab, flChoosePrice, false);
            // Each button's id is its list index, so ids run from 0 to size-1.
            button.setId(i);
            button.setBackgroundResource(R.drawable.btn_price_selector);
            button.setText(String.valueOf(list.get(i)));

            // finalI gives each listener its own index, so the third button reads list.get(2).
            final int finalI = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price view belongs to the activity's layout, not this fragment's, so it
                    // is found through getActivity() on every tap.
                    tv = (TextView) getActivity().findViewById(R.id.tv_game_point_price);
                    tv.setText(String.valueOf(list.get(finalI)));
                    manager.beginTransaction().remove(fragment).commit();
                }
            });
            flChoosePrice.addView(button);
        }

        return view;
    }
}
