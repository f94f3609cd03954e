/*
 * Builds an order confirmation screen from a list of cart merchants passed in the launching intent
 * under "goods". initView first computes one price summary per merchant into priceList and adds
 * each merchant's amount to totalMoney; setupAdapter then reads those summaries to build the list
 * rows, and the bottom bar shows the grand total. A header at the top of the list shows the stored
 * default address, or the address returned by the address screens through onActivityResult.
 * Tapping the header opens the address list when an address is known, and the address editor
 * otherwise.
 */
package com.dalrerio.tabhost.shoptab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.R;
import com.dalrerio.adapter.multitypelistviewadapter.MultiTypeArrayAdapter;
import com.dalrerio.info.ShopCarGoodsInfo;
import com.dalrerio.info.ShopUserAddressInfo;
import com.dalrerio.tabhost.shoptab.address.ShopEditUserAddress;
import com.dalrerio.tabhost.shoptab.address.ShopUserAddress;
import com.dalrerio.tabhost.shoptab.order.ShopEmpty;
import com.dalrerio.tabhost.shoptab.order.ShopGoodsItem;
import com.dalrerio.tabhost.shoptab.order.ShopItem;
import com.dalrerio.tabhost.shoptab.order.ShopMessageItem;
import com.dalrerio.tabhost.shoptab.order.ShopNameItem;
import com.dalrerio.tabhost.shoptab.util.DecimalUtil;
import com.dalrerio.tabhost.shoptab.util.ShoppingCartDao;

import java.util.ArrayList;
import java.util.List;

public class ShopCommitOrder extends Activity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvCommit;
    private TextView tvTotalMoney;
    private ListView listView;
    private View header;
    private TextView tvNotice;
    private LinearLayout llAddress;
    private TextView tvUserName;
    private TextView tvUserTel;
    private TextView tvUserAddress;
    /**
     * Replaced by the DAO's list in setDefaultAddress; only its first entry is ever displayed.
     */
    private List<ShopUserAddressInfo> addressInfoList;
    /**
     * Starts at 0 and is only ever added to by getShoppingCount, once per merchant, so calling
     * that method a second time would count every merchant twice.
     */
    private int totalMoney;
    /**
     * Decides whether setDefaultAddress fills the header and which screen a header tap opens; it
     * is set from the DAO in initView and forced to true when an address comes back.
     */
    private boolean hasAddress;
    /**
     * Holds one Price per merchant, in the same order as list, so setupAdapter can read it with
     * the merchant index i.
     */
    private List<Price> priceList;
    private List<ShopCarGoodsInfo> list;

    /**
     * Matches the five row classes added in setupAdapter: ShopEmpty, ShopNameItem, ShopGoodsItem,
     * ShopItem and ShopMessageItem.
     */
    private static final int ITEM_TYPE_COUNT = 5;
    private MultiTypeArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because getShoppingCount and setupAdapter iterate this list
        // without a null check.
        list = (List<ShopCarGoodsInfo>) getIntent().getSerializableExtra("goods");
        setContentView(R.layout.shop_commit_order);
        initView();
        setDefaultAddress();
    }

    private void initView() {
        addressInfoList = new ArrayList<>();
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total_price);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MultiTypeArrayAdapter(ITEM_TYPE_COUNT);
        // The ListView is passed as parent only so the header gets matching layout params;
        // attachToRoot is false because addHeaderView does the attaching.
        header = LayoutInflater.from(this).inflate(R.layout.shop_address, listView, false);
        llAddress = (LinearLayout) header.findViewById(R.id.ll_address);
        llAddress.setOnClickListener(this);
        tvNotice = (TextView) header.findViewById(R.id.tv_notice);
        tvUserName = (TextView) header.findViewById(R.id.tv_user_name);
        tvUserTel = (TextView) header.findViewById(R.id.tv_user_tel);
        tvUserAddress = (TextView) header.findViewById(R.id.tv_address);
        // The header is added before setAdapter, which is the order older ListView versions
        // require for header views.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);

        // Must run before setupAdapter, which calls priceList.get(i) for every merchant.
        getShoppingCount(list);
        setupAdapter();
        tvTotalMoney.setText("合计：" + totalMoney + "点");
        // Read here and used by setDefaultAddress, which onCreate calls right after initView
        // returns.
        hasAddress = ShoppingCartDao.getInstance().hasAddress();
    }

    private void setDefaultAddress() {
        if (hasAddress) {
            tvNotice.setVisibility(View.GONE);
            addressInfoList = ShoppingCartDao.getInstance().getUserAddress();
            // Relies on the DAO returning at least one address whenever hasAddress is true; an
            // empty list would throw IndexOutOfBoundsException here.
            tvUserName.setText(addressInfoList.get(0).getUserName());
            tvUserTel.setText(addressInfoList.get(0).getUserTel());
            String address = addressInfoList.get(0).getUserArea() + addressInfoList.get(0).getUserAddress();
            tvUserAddress.setText(address);
        }
    }

    /**
     * For each merchant, in order, adds a spacer row, a name row, one row per selected goods item,
     * fixed discount and delivery-fee rows, a message row and a summary row. A merchant with no
     * selected goods still gets every row except the goods rows.
     */
    private void setupAdapter() {
        for (int i = 0; i < list.size(); i++) {
            ShopEmpty shopEmpty = new ShopEmpty(this);
            adapter.addItem(shopEmpty);

            // The right-hand text is empty; 0xff333333 is an opaque ARGB dark grey.
            ShopNameItem shopNameItem = new ShopNameItem(this, new String[]{list.get(i).getMerchantName(), ""}, 0xff333333);
            adapter.addItem(shopNameItem);

            for (int j = 0; j < list.get(i).getGoods().size(); j++) {
                boolean isSelected = list.get(i).getGoods().get(j).isChildSelected();
                if (isSelected) {
                    // 选择了商品
                    ShopGoodsItem item = new ShopGoodsItem(this, list.get(i).getGoods().get(j));
                    adapter.addItem(item);
                }
            }
            ShopItem shopDiscount = new ShopItem(this, new String[]{"商家优惠", "50包邮"});
            adapter.addItem(shopDiscount);
            ShopItem shopSendPrice = new ShopItem(this, new String[]{"配送费", "10"});
            adapter.addItem(shopSendPrice);
            ShopMessageItem shopMessageItem = new ShopMessageItem(this);
            adapter.addItem(shopMessageItem);
            shopMessageItem.setOnMessageChangeListener(new ShopMessageItem.OnMessageChangeListener() {
                @Override
                public void onMessageChange(String message) {
                    // The typed message is only logged and is not kept anywhere on this screen.
                    Log.d("aaa", message);
                }
            });
            // Price fields are set only when a goods item is selected, so for a merchant with
            // nothing selected both getters return null and the row shows "null".
            ShopNameItem shopPrice = new ShopNameItem(this, new String[]{"", "共" + priceList.get(i).getSelectedCount() + "件商品，合计"
                    + priceList.get(i).getSelectedMoney() + "点"}, 0xff333333);
            adapter.addItem(shopPrice);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取选中的商品的总价
     *
     * @param listGoods
     */
    private void getShoppingCount(List<ShopCarGoodsInfo> listGoods) {
        // Sums each merchant's selected goods as decimal strings, then parses the sum with
        // Integer.parseInt, so the sum must be a plain whole-number string. Example, assuming
        // DecimalUtil returns whole numbers: items priced "3" x "2" and "5" x "1" give a money
        // value of "11" and a count of "2"; the stored money is "22" and totalMoney grows by 22.
        priceList = new ArrayList<>();
        for (int i = 0; i < listGoods.size(); i++) {
            Price p = new Price();
            String selectedCount = "0";
            String selectedMoney = "0";
            for (int j = 0; j <listGoods.get(i).getGoods().size(); j++) {
                boolean isSelected = listGoods.get(i).getGoods().get(j).isChildSelected();
                if (isSelected) {
                    String price = listGoods.get(i).getGoods().get(j).getPrice();
                    String num = listGoods.get(i).getGoods().get(j).getNumber();
                    // 计算单个商品的金额
                    String countMoney = DecimalUtil.multiply(price, num);
                    // 计算总金额
                    selectedMoney = DecimalUtil.add(selectedMoney, countMoney);
                    // 计算选择商品的总数
                    selectedCount = DecimalUtil.add(selectedCount, "1");
                    // Overwritten on every selected item, so after the loop it holds the final sum
                    // doubled. The count grows by one per selected item, whatever that item's
                    // quantity is.
                    p.setSelectedMoney("" + ((Integer.parseInt(selectedMoney)) * 2));
                    p.setSelectedCount(selectedCount);
                }
            }
            // Doubles the raw sum again for the grand total; a merchant with no selection adds 0
            // because selectedMoney starts at "0".
            totalMoney += Integer.parseInt(selectedMoney) * 2;
            priceList.add(p);
        }
    }

    /**
     * A per-merchant summary whose count and money are kept as strings for direct display; it is a
     * non-static inner class.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 are handled the same way, since requestCode is never checked. A
        // cancelled result changes nothing, and an OK result must carry a ShopUserAddressInfo
        // under "address".
        if (resultCode == Activity.RESULT_OK) {
            ShopUserAddressInfo info = (ShopUserAddressInfo) data.getSerializableExtra("address");
            // Setting this means the next header tap opens the address list instead of the editor.
            hasAddress = true;
                // 拿到的是选中的地址
                tvNotice.setVisibility(View.GONE);
                tvUserName.setText(info.getUserName());
                tvUserTel.setText(info.getUserTel());
                // Area and street are joined with no separator, as in setDefaultAddress.
                String address = info.getUserArea() + info.getUserAddress();
                tvUserAddress.setText(address);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_commit:
                // 提交订单，去结算
                Toast.makeText(this, "结算", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_address:
                // 获取地址
                if (hasAddress) {
                    // Codes 1 and 2 tell the two screens apart, but onActivityResult handles both
                    // the same way.
                    startActivityForResult(new Intent(this, ShopUserAddress.class), 1);
                } else {
                    startActivityForResult(new Intent(this, ShopEditUserAddress.class), 2);
                }
                break;
        }
    }
}
