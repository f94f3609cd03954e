/*
 * Activity that lists past orders grouped by shop. onCreate must run initView, getShoppingCount
 * and initData in that order. initView loads the shop list from ShoppingCartDao, getShoppingCount
 * builds one Price per shop from that list, and initData reads both to fill the multi-type
 * adapter. info and priceList are index-aligned, so entry i of each describes the same shop.
 */
package com.dalrerio.tabhost.shoptab.order;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalrerio.R;
import com.dalrerio.adapter.multitypelistviewadapter.MultiTypeArrayAdapter;
import com.dalrerio.info.ShopCarGoodsInfo;
import com.dalrerio.tabhost.shoptab.util.DecimalUtil;
import com.dalrerio.tabhost.shoptab.util.ShoppingCartDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：历史订单
 */
public class ShopHistoryOrder extends Activity {

    private ListView lvHistoryOrder;
    private MultiTypeArrayAdapter adapter;
    /**
     * Matches the four row classes that initData adds: ShopNameItem, ShopWaitReceiveItem,
     * ShopRatingItem and ShopEmpty.
     */
    private static final int ITEM_TYPE_COUNT = 4;

    private List<ShopCarGoodsInfo> info;
    private RelativeLayout rlEmpty;
    private LinearLayout llBack;
    /**
     * Sum over all shops of the doubled per-shop totals added up in getShoppingCount.
     */
    private int totalMoney;
    private List<Price> priceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_history_order);

        initView();
        getShoppingCount(info);
        initData();
        lvHistoryOrder.setAdapter(adapter);

    }

    private void initView() {

        info = new ArrayList<>();
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);

        // Replaces the empty list made above with the DAO's product list; everything after this
        // reads info from here.
        info = ShoppingCartDao.getInstance().getProductList();

        lvHistoryOrder = (ListView) findViewById(R.id.listView);
        //设置空布局
        lvHistoryOrder.setEmptyView(rlEmpty);
        adapter = new MultiTypeArrayAdapter(ITEM_TYPE_COUNT);

    }

    private void initData() {

        // For each shop the rows go in a fixed order: name header, one row per goods entry, a
        // rating row with the totals, then a blank spacer.
        for (int i = 0; i < info.size(); i++) {
            ShopNameItem shopNameItem = new ShopNameItem(this, new String[]{info.get(i).getMerchantName(), "预计30分钟后到达"}, 0xFF3CBAFF);
            adapter.addItem(shopNameItem);//店家名字
            for (int j = 0; j < info.get(i).getGoods().size(); j++) {
                ShopWaitReceiveItem shopWaitReceiveItem = new ShopWaitReceiveItem(this, info.get(i).getGoods().get(j));
                adapter.addItem(shopWaitReceiveItem);//店家商品
            }
            // priceList.get(i) belongs to the same shop as info.get(i).
            ShopRatingItem shopRatingItem = new ShopRatingItem(this, new String[]{"共" + priceList.get(i).getSelectedCount() + "件商品", "合计:" + priceList.get(i).getSelectedMoney() + "点", "配送费：0"}, false);
            // isRated is false, so the rating row shows its evaluate button. Tapping it adds a
            // ShopUserEvaluate fragment to R.id.container under the tag "evaluate", which that
            // fragment uses to find and remove itself.
            shopRatingItem.UserEvaluateClickListener(new ShopRatingItem.UserEvaluateClick() {
                @Override
                public void onClick() {
                    FragmentManager manager = getFragmentManager();
                    manager.beginTransaction().add(R.id.container, new ShopUserEvaluate(), "evaluate").commit();
                }
            });
            adapter.addItem(shopRatingItem);
            ShopEmpty shopEmpty = new ShopEmpty(this);
            adapter.addItem(shopEmpty);
        }
    }

    //计算所有商品价格
    private void getShoppingCount(List<ShopCarGoodsInfo> listGoods) {
        // Count and money stay decimal strings through DecimalUtil; they are turned into ints only
        // for the doubled values.
        priceList = new ArrayList<>();
        for (int i = 0; i < listGoods.size(); i++) {
            Price p = new Price();
            //初始化数量和金额
            String selectedMoney = "0";
            String selectedCount = "0";
            for (int j = 0; j < listGoods.get(i).getGoods().size(); j++) {
                boolean isSelected = true;// 列出的商品都已下单，全部计入
                if (isSelected) {
                    String price = listGoods.get(i).getGoods().get(j).getPrice();//获取价格
                    String num = listGoods.get(i).getGoods().get(j).getNumber();//获取数量
                    String countMoney = DecimalUtil.multiply(price, num);//不同种类的商品的总价=单价*数量
                    selectedMoney = DecimalUtil.add(selectedMoney, countMoney);//每家店铺的总金额 += 每一种类的商品的总价
                    // Adds one per goods entry, not its quantity, so a shop with entries of number
                    // "3" and "1" counts "2".
                    selectedCount = DecimalUtil.add(selectedCount,"1");//总数量 ++


                    // Rewritten on each pass, so p ends with the shop's full total, doubled:
                    // entries worth 15 and 2 give "17" and a stored "34". A shop with no goods
                    // leaves both fields null, because they are only set inside this loop.
                    p.setSelectedMoney(Integer.parseInt(selectedMoney) * 2 + "");
                    p.setSelectedCount(selectedCount);
                }
            }
            // parseInt needs selectedMoney to be plain integer text; a decimal result throws
            // NumberFormatException.
            totalMoney += Integer.parseInt(selectedMoney) * 2;
            priceList.add(p);
        }
    }

    /**
     * Per-shop totals held as display strings, one per shop in info order.
     */
    class Price {
        private String selectedCount;
        private String selectedMoney;

        public String getSelectedCount() {
            return selectedCount;
        }

        public void setSelectedCount(String selectedCount) {
            this.selectedCount = selectedCount;
        }

        public String getSelectedMoney() {
            return selectedMoney;
        }

        public void setSelectedMoney(String selectedMoney) {
            this.selectedMoney = selectedMoney;
        }
    }

}
