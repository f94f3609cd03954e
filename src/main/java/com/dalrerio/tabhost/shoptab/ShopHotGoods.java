/*
 * Shows a row of fixed category tags and a vertical list of 20 sample goods, and a tap on a goods
 * row puts that item in the shopping cart through ShopCarBiz. onCreateView inflates the layout and
 * builds the list. onViewCreated, which runs after it, wires the tag layout: a tag tap shows its
 * label as a toast, and any change in the selected tags is written into the activity title.
 */
package com.dalrerio.tabhost.shoptab;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.R;
import com.dalrerio.adapter.ShopHotGoodsAdapter;
import com.dalrerio.info.ShopHotGoodsInfo;
import com.dalrerio.tabhost.shoptab.util.ShopCarBiz;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ShopHotGoods extends Fragment {

    private List<ShopHotGoodsInfo> list;
    private RecyclerView recyclerView;
    private ShopHotGoodsAdapter adapter;

    private TagFlowLayout mFlowLayout;
    /**
     * The tag labels; the array index equals the position the tag listeners receive.
     */
    private String[] mVals = new String[]{"坚果", "糕点", "饮料", "素食", "牛奶"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_hot_goods, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final LayoutInflater mInflater = LayoutInflater.from(getActivity());
        mFlowLayout = (TagFlowLayout) view.findViewById(R.id.flowlayout);
        mFlowLayout.setAdapter(new TagAdapter<String>(mVals) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Inflated with mFlowLayout as parent but not attached, because the flow layout
                // adds the returned view itself.
                TextView tv = (TextView) mInflater.inflate(R.layout.tv2,
                        mFlowLayout, false);
                tv.setText(s);
                return tv;
            }

        });
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Toast.makeText(getActivity(), mVals[position], Toast.LENGTH_SHORT).show();
                // Returning true marks the tap as handled.
                return true;
            }
        });
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // The set holds the positions of the selected tags, for example "[0, 2]".
                getActivity().setTitle("choose:" + selectPosSet.toString());
            }
        });
    }

    private void initView(View view) {
        list = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // 测试数据
        for (int i = 0; i < 20; i++) {
            ShopHotGoodsInfo info = new ShopHotGoodsInfo();
            if (i != 5 && i != 10 && i != 15) {
                info.setShopId("yijia");
                info.setShopName("宜家");
                // Ids such as "3goods" are unique within the list because they include the index.
                info.setGoodsId(i + "goods");
                info.setGoodsTitle("品黛" + i);
                info.setGoodsPic(R.drawable.test2);
                info.setGoodsDescribe("品炭" + i);
            } else {
                info.setShowDiscount(true);
                info.setShopId("dalrerio");
                info.setShopName("万家" + i);
                info.setGoodsId(i + "goods");
                info.setGoodsPic(R.drawable.test2);
                info.setGoodsTitle("开心果" + i);
                info.setGoodsDescribe("品黛" + i);
            }
            // Prices run from 1 for index 0 to 20 for index 19.
            info.setGoodsPrice((i +1) + "");
            list.add(info);
        }
        adapter = new ShopHotGoodsAdapter(list, getActivity());
        adapter.OnItemClickListener(new ShopHotGoodsAdapter.OnClickListener() {
            @Override
            public void OnClick(View view, int position) {
                // When checkGoodsIfExist returns true, the code shows the success toast and adds
                // the item with quantity "1"; when it returns false, it shows the already-exists
                // toast and adds nothing.
                boolean ifExist = ShopCarBiz.checkGoodsIfExist(list.get(position).getGoodsId());
                if (ifExist) {
                    Toast.makeText(getActivity(), "添加商品成功!", Toast.LENGTH_SHORT).show();
                    // The first argument is the list position as a string.
                    ShopCarBiz.addGoodToCart(position + "", "1", list.get(position).getShopId(),
                            list.get(position).getShopName(), list.get(position).getGoodsId(), list.get(position).getGoodsTitle(),
                            list.get(position).getGoodsDescribe(), list.get(position).getGoodsPrice(), list.get(position).getGoodsImg());
                } else {
                    Toast.makeText(getActivity(), "该商品已存在!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }
}
