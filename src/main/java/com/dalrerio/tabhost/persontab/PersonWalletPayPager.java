/*
 * Loads the user's orders into a list. When the view is created, a loading overlay is shown and a
 * JSON request with the session id and "in" set to "0" is posted to the order list endpoint. Each
 * returned order becomes a PersonWalletPayInfo: DateUtils splits its date and time, and its type
 * and condition codes are turned into labels. The list then goes to a PersonWalletAdapter and the
 * overlay is hidden. Tapping a row expands or collapses its detail panel.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.util.ApplicationConfig;
import app.util.DateUtils;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;
import com.dalrerio.R;
import com.dalrerio.adapter.PersonWalletAdapter;
import com.dalrerio.info.PersonWalletPayInfo;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonWalletPayPager extends Fragment implements AdapterView.OnItemClickListener {

    private ListView lvUserPay;
    private PersonWalletAdapter adapter;
    /**
     * A new list is made in each onCreateView; the response loop appends to it and the adapter
     * shows it.
     */
    private List<PersonWalletPayInfo> infoList;
    private RelativeLayout rlEmpty;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    RelativeLayout rl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_wallet_pay, container, false);
        infoList = new ArrayList<>();
        lvUserPay = (ListView) view.findViewById(R.id.lv_user_pay);
        lvUserPay.setOnItemClickListener(this);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        rlEmpty = (RelativeLayout) view.findViewById(R.id.fl_empty);
        // The ListView shows rlEmpty while it has no adapter or an empty one, so it stays visible
        // when no orders arrive or the request fails.
        lvUserPay.setEmptyView(rlEmpty);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        // rl must already be assigned here; the overlay goes up before the request because the
        // reply comes later through the callback.
        startAnim();
        getOrderData();
        return view;
    }

    void startAnim(){
        rl.setVisibility(View.VISIBLE);
    }

    void stopAnim(){
        rl.setVisibility(View.GONE);
    }


    private void getOrderData() {
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        try {
            JSONObject param = new JSONObject();
            // The session id comes from the application context; "in" is sent as the string "0".
            param.put("session_id", DeviceUtil.getSessionId(ApplicationConfig.getInstance()));
            param.put("in", "0");
            HttpEntity entity = new StringEntity(param.toString(), "UTF-8");
            String url = "https://app.shop.example/index.php/Order/appList";
            // The handler is created on the UI thread, so its callbacks run there and may update
            // views directly.
            client.post(getActivity(), url, entity, "text/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A reply is used only with HTTP 200 and "success" equal to 0; a missing
                        // field throws JSONException, which is caught below.
                        if (statusCode == 200 && response.getInt("success") == 0) {
                            JSONArray orders = response.getJSONArray("data");
                            if (orders != null && orders.length() > 0) {
                                for (int i = 0; i < orders.length(); i++) {
                                    JSONObject order = (JSONObject) orders.get(i);
                                    // Element 0 of the returned array is used as the date and
                                    // element 1 as the time.
                                    String date[] = DateUtils.getDateTime(order.getLong("datetime"));
                                    PersonWalletPayInfo info = new PersonWalletPayInfo();
                                    info.setPayLocation(order.getString("merchant_name"));
                                    info.setPayState(getOrderStatus(order.getInt("condition")));
                                    info.setPayPoint(order.getInt("amount"));
                                    info.setPayDate(date[0]);
                                    info.setPayTime(date[1]);
                                    info.setPayOrderId(order.getString("oid"));
                                    info.setPayType(getOrderType(order.getInt("otype")));
                                    infoList.add(info);
                                }
                                // The adapter is set only after every order has been parsed, over
                                // the same infoList instance.
                                adapter = new PersonWalletAdapter(ApplicationConfig.getInstance(), infoList);
                                lvUserPay.setAdapter(adapter);
                                stopAnim();
                            } else {
                                // Every branch that finishes parsing hides the overlay; with no
                                // adapter set, the empty view then shows.
                                stopAnim();
                            }
                        }else{
                            stopAnim();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    stopAnim();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*获取订单类型*/
    private String getOrderType(int orderType) {
        String type = null;
        switch (orderType) {
            case 0:
                type = "上网";
                break;
            case 1:
                type = "商品销售订单";
                break;
            case 2:
                type = "提现订单";
                break;
            case 3:
                type = "充值订单";
                break;
            case 6:
                type = "红包";
                break;
        }
        return type;
    }

    /*获取订单状态*/
    private String getOrderStatus(int status) {
        String order_status = null;
        switch (status) {
            case 0:
                order_status = "未付款";
                break;
            case 1:
                order_status = "未付款";
                break;
            case 2:
                order_status = "未完成";
                break;
            case 3:
                order_status = "已成交";
                break;
            case 4:
                order_status = "已关闭";
                break;
        }
        return order_status;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The views are found inside the tapped row, so the expanded state lives in that row view,
        // not in the data.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_datail);
        ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_detail_arrow);
        // A hidden panel is shown and the arrow switches to the close icon; otherwise the panel is
        // hidden and the plain icon is restored.
        if (layout.getVisibility() == View.GONE) {
            ivArrow.setImageResource(R.drawable.icon_card_detail_close);
            layout.setVisibility(View.VISIBLE);
        } else {
            ivArrow.setImageResource(R.drawable.icon_card_detail);
            layout.setVisibility(View.GONE);
        }
    }
}
