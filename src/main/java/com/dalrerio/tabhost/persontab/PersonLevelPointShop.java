/*
 * Shows one redeemable item passed in as the goodsInfo extra and lets the user pick a quantity and
 * confirm spending points on it. onCreate takes the item's amount as the unit price and reads the
 * user's points from DeviceUtil. The plus and minus buttons keep number between 1 and 9. The buy
 * button multiplies price by number, then either opens the confirmation dialog or reports that
 * there are not enough points.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.R;
import com.dalrerio.info.GoodsInfo;
import com.dalrerio.util.DeviceUtil;

public class PersonLevelPointShop extends Activity implements View.OnClickListener {
    private ImageView ivIncrease, ivDecrease, ivGoodsImg;//＋,-,商品图片
    private Button btnBuy;//立即兑换
    private TextView tvBuyNum, tvGoodsPoint, tvGoodsPrice;//商品数量
    private LinearLayout llBack;
    /**
     * Starts at 1 and is kept between 1 and 9 by the plus and minus handlers.
     */
    private int number = 1;//购买商品的数量
    private GoodsInfo info;//商品信息
    private int price = 0;//商品的价格
    private int totalPoint = 0;//所需要消耗的总积分 price * number
    private int userPoint = 0;//用户拥有的积分

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_level_point_shop);
        initView();
        // The launching Intent must carry a GoodsInfo under goodsInfo; without it info is null and
        // the getAmount call that follows throws.
        info = (GoodsInfo) getIntent().getSerializableExtra("goodsInfo");
        tvGoodsPoint.setText(String.valueOf(info.getAmount()));
        price = info.getAmount();
        // Read once, so point changes made elsewhere show up only when this screen is created
        // again.
        userPoint = DeviceUtil.getUserInfo().getPoints();
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(PersonLevelPointShop.this);
        ivIncrease = (ImageView) findViewById(R.id.iv_increase);
        ivIncrease.setOnClickListener(this);
        ivDecrease = (ImageView) findViewById(R.id.iv_decrease);
        ivDecrease.setOnClickListener(this);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        btnBuy.setOnClickListener(this);
        tvBuyNum = (TextView) findViewById(R.id.tv_buy_num);
        tvGoodsPoint = (TextView) findViewById(R.id.tv_goods_point);
        tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        ivGoodsImg = (ImageView) findViewById(R.id.iv_goods_img);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_decrease:
                // At 1 the minus tap does nothing, and at 9 the plus tap does nothing, so the
                // label never leaves that range.
                if (number > 1) {
                    number--;
                    tvBuyNum.setText(String.valueOf(number));
                }
                break;
            case R.id.iv_increase:
                if (number < 9) {
                    number++;
                    tvBuyNum.setText(String.valueOf(number));
                }
                break;
            case R.id.btn_buy:
                // Recomputed on every tap from the current quantity. For example, price 120 and
                // number 3 give 360, which passes when userPoint is 360 or more, since equality is
                // allowed.
                totalPoint = price * number;
                if (totalPoint <= userPoint) {
                    dialog(this);
                } else {
                    Toast.makeText(this, "积分不足", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built on the given Context and shown right away. The message uses the totalPoint that the
     * buy click computed just before.
     */
    private void dialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否扣除" + totalPoint + "积分兑换该商品");
        builder.setTitle("提示");

        builder.setPositiveButton("立即兑换", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("暂不兑换", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //创建并显示
        builder.create().show();
    }
}
