/*
 * Shows a shop page as a two-column RecyclerView grid. Its first item is an inflated header
 * holding the intro text, a tag cloud and four sort tabs; the other cells are goods. initView
 * fills the goods list with 20 sample entries and builds the adapter around the header. Only after
 * inflating the header can it look up the header's child views. A sort tab click clears the shared
 * list, refills it with 20 new sample goods, notifies the adapter, and shows only that tab's
 * marker view. The notice row folds or unfolds the intro text, and the toolbar menu opens the
 * cart, order and address screens.
 */
package com.dalrerio.tabhost.shoptab;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrerio.R;
import com.dalrerio.adapter.ShopBusinessItemAdapter;
import com.dalrerio.info.ShopHotGoodsInfo;
import com.dalrerio.tabhost.shoptab.address.ShopUserAddressManage;
import com.dalrerio.tabhost.shoptab.order.ShopHistoryOrder;
import com.dalrerio.tabhost.shoptab.order.ShopWaitReceive;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ShopBusinessIntroduce extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout llNotice;
    private TagFlowLayout mFlowLayout;
    private ImageView ivArrow;
    private TextView tvIntroduce;
    private static final int IN_STATE = 0;
    private static final int OUT_STATE = 1;
    /**
     * Static, so its value outlives one instance of this screen and is shared by every instance.
     */
    private static int STATE = IN_STATE;
    private LinearLayout llAve;
    private LinearLayout llPrice;
    private LinearLayout llSale;
    private LinearLayout llNew;
    private View vAve;
    private View vPrice;
    private View vSale;
    private View vNew;
    private RecyclerView recyclerView;
    LayoutInflater inflater;
    private List<ShopHotGoodsInfo> list;
    private ShopBusinessItemAdapter adapter;
    /**
     * Tag texts for the flow layout. onTagClick indexes this same array, so tag positions always
     * fall within it.
     */
    private String[] mVals = {"配送快", "新鲜", "物美价廉",
            "态度好", "牛奶"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_shop_business);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.black_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must be set before initView, because the tag adapter created there inflates each tag
        // view with this inflater.
        inflater = LayoutInflater.from(this);
        initView();

    }

    private void initView() {
        list = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // Placeholder goods whose ids and price follow i. For example, i = 3 gives shop id "3",
        // name "3asdada" and price "3".
        for (int i = 0; i < 20; i++) {
            ShopHotGoodsInfo info = new ShopHotGoodsInfo();
            info.setShopId(String.valueOf(i));
            info.setShopName(i+"asdada");
            info.setGoodsId(String.valueOf(i));
            info.setGoodsImg("http://img.ithome.com/newsuploadfiles/2016/2/20160225_130300_493.jpg");
            info.setGoodsTitle("品黛");
            info.setGoodsDescribe("ddd");
            info.setGoodsPrice(String.valueOf(i));
            list.add(info);
        }
        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        // The RecyclerView is passed as parent only for layout params. attachToRoot is false
        // because the adapter places the header as a list item itself.
        View header = LayoutInflater.from(this).inflate(R.layout.shop_business_introduce, recyclerView, false);
        // onClick later clears and refills this same list, then calls notifyDataSetChanged on this
        // adapter.
        adapter = new ShopBusinessItemAdapter(header, list, this);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header takes all the grid's span count of 2 and fills a whole row. Every
                // goods cell takes 1, giving two per row.
                return adapter.isHeader(position) ? manager.getSpanCount() : 1;
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        // Looked up through header rather than the activity, because the header is inflated
        // separately and is not yet part of the activity's view tree.
        mFlowLayout = (TagFlowLayout) header.findViewById(R.id.flowlayout);
        llNotice = (LinearLayout) header.findViewById(R.id.ll_notice);
        llNotice.setOnClickListener(this);
        ivArrow = (ImageView) header.findViewById(R.id.iv_arrow);
        llAve = (LinearLayout) header.findViewById(R.id.ll_ave);
        llAve.setOnClickListener(this);
        llPrice = (LinearLayout) header.findViewById(R.id.ll_price);
        llPrice.setOnClickListener(this);
        llSale = (LinearLayout) header.findViewById(R.id.ll_sale);
        llSale.setOnClickListener(this);
        llNew = (LinearLayout) header.findViewById(R.id.ll_new);
        llNew.setOnClickListener(this);
        vAve = header.findViewById(R.id.v_ave);
        vPrice = header.findViewById(R.id.v_price);
        vSale = header.findViewById(R.id.v_sale);
        vNew = header.findViewById(R.id.v_new);

        tvIntroduce = (TextView) header.findViewById(R.id.tv_introduce);

        mFlowLayout.setAdapter(new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                // Each tag is a fresh TextView from tv2. It gets the flow layout's params but is
                // not attached, since TagFlowLayout adds the returned view itself.
                TextView tv = (TextView) inflater.inflate(R.layout.tv2,
                        mFlowLayout, false);
                tv.setText(o);
                return tv;
            }
        });

        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Toast.makeText(ShopBusinessIntroduce.this, mVals[position], Toast.LENGTH_SHORT).show();
                // Returning true consumes the tag click.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_notice:
                // Each click flips between folded and unfolded. IN_STATE opens the text to up to
                // 500 lines with the arrow1 icon; OUT_STATE folds it back to 2 lines.
                if (STATE == IN_STATE) {
                    tvIntroduce.setMaxLines(500);
                    ivArrow.setBackgroundResource(R.drawable.arrow1);
                    STATE = OUT_STATE;
                } else if (STATE == OUT_STATE) {
                    tvIntroduce.setMaxLines(2);
                    ivArrow.setBackgroundResource(R.drawable.arrow);
                    STATE = IN_STATE;
                }
                break;
            case R.id.ll_ave:
                // Every sort tab follows the same steps: clear, add 20 new items, notify, then
                // make exactly one of the four marker views visible.
                list.clear();
                for (int i = 0; i < 20; i++) {
                    ShopHotGoodsInfo info = new ShopHotGoodsInfo();
                    // Only this tab sets showDiscount on its items.
                    info.setShowDiscount(true);
                    info.setShopId("dalrerio");
                    info.setShopName("万家" +i);
                    info.setGoodsId(i+"goods");
                    info.setGoodsImg("http://img.ithome.com/newsuploadfiles/2016/2/20160227_084932_383.jpg");
                    info.setGoodsTitle("开心果"+i);
                    info.setGoodsDescribe("品黛"+i);
                    // Adds one before converting, so prices run from "1" at i = 0 to "20" at i =
                    // 19.
                    info.setGoodsPrice(""+(i+1));
                    list.add(info);
                }
                adapter.notifyDataSetChanged();
                vAve.setVisibility(View.VISIBLE);
                vPrice.setVisibility(View.INVISIBLE);
                vSale.setVisibility(View.INVISIBLE);
                vNew.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_price:
                list.clear();
                for (int i = 0; i < 20; i++) {
                    ShopHotGoodsInfo info = new ShopHotGoodsInfo();
                    info.setGoodsImg("http://img.ithome.com/newsuploadfiles/2016/2/20160227_084932_383.jpg");
                    info.setShopId("dalrerio");
                    info.setShopName("万家");
                    info.setGoodsId("price" + i);
                    info.setGoodsTitle("炭烧");
                    // Builds text, not a sum: i = 5 gives "25" and i = 12 gives "212".
                    info.setGoodsPrice("2" + i);
                    list.add(info);
                }
                adapter.notifyDataSetChanged();
                vAve.setVisibility(View.INVISIBLE);
                vPrice.setVisibility(View.VISIBLE);
                vSale.setVisibility(View.INVISIBLE);
                vNew.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_sale:
                list.clear();
                for (int i = 0; i < 20; i++) {
                    ShopHotGoodsInfo info = new ShopHotGoodsInfo();
                    info.setGoodsImg("http://img.ithome.com/newsuploadfiles/2016/2/20160225_140815_158.jpg");
                    info.setShopId("dalrerio");
                    info.setShopName("万家");
                    info.setGoodsId("sale" + i);
                    info.setGoodsTitle("开心果");
                    // Same concatenation as the price tab: i = 0 gives "30" and i = 19 gives
                    // "319".
                    info.setGoodsPrice("3" + i);
                    list.add(info);
                }
                adapter.notifyDataSetChanged();
                vAve.setVisibility(View.INVISIBLE);
                vPrice.setVisibility(View.INVISIBLE);
                vSale.setVisibility(View.VISIBLE);
                vNew.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_new:
                list.clear();
                for (int i = 0; i < 20; i++) {
                    ShopHotGoodsInfo info = new ShopHotGoodsInfo();
                    info.setGoodsImg("http://img.ithome.com/newsuploadfiles/2016/2/20160221_232340_946.jpg");
                    info.setShopId("dalrerio");
                    info.setShopName("万家");
                    info.setGoodsId("new" + i);
                    info.setGoodsTitle("200g");
                    // Gives "40" at i = 0 up to "419" at i = 19.
                    info.setGoodsPrice("4" + i);
                    list.add(info);
                }
                adapter.notifyDataSetChanged();
                vAve.setVisibility(View.INVISIBLE);
                vPrice.setVisibility(View.INVISIBLE);
                vSale.setVisibility(View.INVISIBLE);
                vNew.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shop, menu);
        // Returning true lets the inflated menu_shop items be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_shop_car:
                startActivity(new Intent(this, ShopCar.class));
                break;
            case R.id.menu_wait_check:
                startActivity(new Intent(this, ShopWaitReceive.class));
                break;
            case R.id.menu_history:
                startActivity(new Intent(this, ShopHistoryOrder.class));
                break;
            case R.id.menu_setting:
                startActivity(new Intent(this, ShopUserAddressManage.class));
                break;
        }
        // Even after starting one of the screens above, the call still falls through to the
        // superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
