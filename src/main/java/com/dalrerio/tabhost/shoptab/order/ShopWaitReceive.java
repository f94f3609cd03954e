/*
 * Loads the shop-cart merchants from ShoppingCartDao, totals each merchant's goods, and shows them
 * in one multi-type list. Each merchant adds four kinds of rows in order: a name row with a fixed
 * hint, one row per goods entry, a totals row with a confirm button, and a blank spacer. onCreate
 * must run initView, then getShoppingCount, then initData, because the totals are computed from
 * the loaded list and the rows read priceList by the same merchant index. Confirming a merchant
 * deletes its goods through the DAO and relaunches this screen, so the list is rebuilt from what
 * remains.
 */
package com.dalrerio.tabhost.shoptab.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
 * 提货页面
 */
public class ShopWaitReceive extends Activity{

	private ListView lvWaitReceive;// 提货的商家列表，依次为：商家名称-提示语-商家商品-商家提货总价（含“确认提货”按钮）-空白
	/**
	 * Equals the four row classes that initData adds per merchant; the adapter is built with this
	 * count.
	 */
	private static final int ITEM_TYPE_COUNT = 4;// 条目类型总数
	private MultiTypeArrayAdapter adapter;// 自定义适配器（用于展示多种条目）
	private LinearLayout llBack;// 返回上个页面的布局
	private List<ShopCarGoodsInfo> info;
	private RelativeLayout rlEmpty;
	/**
	 * 各个店铺的总数量与总金额
	 */
	private List<Price> priceList;
	/**
	 * 所有的选中总金额
	 */
	private int totalMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_wait_receive);
		// initView fills info and creates the adapter; getShoppingCount must follow so priceList
		// holds one entry per merchant before initData reads it by index.
		initView();
		getShoppingCount(info);
		initData();
		// Attached after every row has been added; with no merchants the list shows the empty view
		// set in initView.
		lvWaitReceive.setAdapter(adapter);
	}

	/**
	 * 为适配器设置数据
	 */
	private void initData() {
		for (int i = 0; i < info.size(); i++) {
			// 商家名称-提示语
			final ShopNameItem shopNameItem = new ShopNameItem(ShopWaitReceive.this, new String[]{info.get(i).getMerchantName(), "预计30分钟后到达"}, 0xFF3CBAFF);
			adapter.addItem(shopNameItem);

			// 商品信息
			for (int j = 0; j < info.get(i).getGoods().size(); j++) {
				// 商品信息
				ShopWaitReceiveItem shopWaitReceiveItem = new ShopWaitReceiveItem(ShopWaitReceive.this, info.get(i).getGoods().get(j));
				adapter.addItem(shopWaitReceiveItem);
			}

			// 商家的提货总价
			final ShopWaitConfirmItem shopWaitConfirmItem = new ShopWaitConfirmItem(ShopWaitReceive.this, new String[]{"共" + priceList.get(i).getSelectedCount() + "件", "合:" + priceList.get(i).getSelectedMoney() + "点", "配送费：0"},info.get(i).getMerID());

			// A final copy of the loop index, so each listener captures its own merchant's
			// position.
			final int finalI = i;
			shopWaitConfirmItem.onConfirmClickListener(new ShopWaitConfirmItem.ConfirmReceive() {
				@Override
				public void onClick() {
					showDialog(info.get(finalI).getMerID());
				}
			});
			adapter.addItem(shopWaitConfirmItem);

			// 空白
			final ShopEmpty shopEmpty = new ShopEmpty(ShopWaitReceive.this);
			adapter.addItem(shopEmpty);
		}
	}

	private void showDialog(final String shopId) {

		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("是否确认收货").setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
										int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// After the delete, a new instance of this activity is started and this
						// one finished, so rows and totals are recomputed from the DAO rather than
						// patched in place.
						ShoppingCartDao.getInstance().deleteShopGoods(shopId);
						startActivity(new Intent(ShopWaitReceive.this, ShopWaitReceive.class));
						ShopWaitReceive.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * 各个店铺的数量和选中总金额
	 * @param listGoods
	 */
	private void getShoppingCount(List<ShopCarGoodsInfo> listGoods) {
		priceList = new ArrayList<>();

		for (int i = 0; i < listGoods.size(); i++) {
			Price shopPrice = new Price();
			// Count and amount are kept as decimal strings and combined through DecimalUtil;
			// selectedCount grows by one per goods entry, not per unit.
			String selectedCount = "0";
			String selectedMoney = "0";

			for (int j = 0; j < listGoods.get(i).getGoods().size(); j++) {
				// 列出的商品都已下单，全部计入
				boolean isSelected = true;

				if (isSelected) {
					String price = listGoods.get(i).getGoods()
							.get(j).getPrice();
					String num = listGoods.get(i).getGoods().get(j)
							.getNumber();
					String countMoney = DecimalUtil.multiply(price, num);
					selectedMoney = DecimalUtil.add(selectedMoney,
							countMoney);
					selectedCount = DecimalUtil.add(selectedCount, "1");

					// Rewritten on every goods entry, so after the loop it holds the whole
					// merchant's doubled sum. Example: price "3" × number "2" gives money "6" and
					// stored "12"; a second entry at "1" × "1" gives "7" and "14", with count "2".
					// A merchant with no goods never reaches the setters, so both fields stay
					// null.
					shopPrice.setSelectedMoney(2 * Integer.parseInt(selectedMoney) + "");
					shopPrice.setSelectedCount(selectedCount);
				}
			}
			// Adds the same doubled merchant amount to the screen-wide total.
			totalMoney += 2 * Integer.parseInt(selectedMoney);
			priceList.add(shopPrice);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		info = new ArrayList<>();
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopWaitReceive.this.finish();
			}
		});

		rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
		// Replaces the empty list created above; the order returned here fixes the order of rows
		// and of priceList.
		info = ShoppingCartDao.getInstance().getProductList();
		lvWaitReceive = (ListView) findViewById(R.id.listView);
		// Shown instead of the list while the adapter has no rows.
		lvWaitReceive.setEmptyView(rlEmpty);
		adapter = new MultiTypeArrayAdapter(ITEM_TYPE_COUNT);
	}

	/**
	 * 订单数量和总金额
	 */
	class Price {
		/**
		 * 选中数量
		 */
		private String selectedCount;
		/**
		 * 选中总金额
		 */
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
