/*
 * Lists the user's unpaid orders and lets the user cancel them. When the view is created, a
 * loading overlay is shown and getOrderData posts the session id with "nopay" set to "true" to the
 * order list endpoint. Each returned order becomes a PersonWalletPayInfo that keeps its raw
 * condition code beside the labels. The adapter's cancel callback checks that code and opens a
 * confirmation dialog for eligible orders; cancelOrder then posts the order id to the close
 * endpoint. Once the server's reply is acknowledged, the list is cleared and reloaded through
 * getOrderData. Tapping a row expands or collapses its detail panel.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ApplicationConfig;
import app.util.DateUtils;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;
import com.dalrerio.R;
import com.dalrerio.adapter.PersonWalletUnPayAdapter;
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

public class PersonWalletUnPay extends Fragment implements AdapterView.OnItemClickListener {
    private ListView lvUnPay;
    /**
     * This list is shared by the load loop, by the cancel callback (which indexes it by adapter
     * position) and by the reload after a cancel, which clears it first.
     */
    private List<PersonWalletPayInfo> infoList;
    /**
     * Replaced on each load that returns orders; the acknowledgement handler in cancelOrder
     * notifies whichever adapter is current.
     */
    private PersonWalletUnPayAdapter adapter;
    private TextView tvCancel;
    private RelativeLayout rlEmpty;
    private RelativeLayout rl;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_wallet_unpay, container, false);
        infoList = new ArrayList<>();
        lvUnPay = (ListView) view.findViewById(R.id.lv_user_unpay);
        lvUnPay.setOnItemClickListener(this);
        rlEmpty = (RelativeLayout) view.findViewById(R.id.fl_empty);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        startAnim();
        getOrderData();
        // Setting the empty view after getOrderData still comes before any reply, since the
        // request is asynchronous; the ListView shows rlEmpty while it has no adapter or an empty
        // one.
        lvUnPay.setEmptyView(rlEmpty);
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
            // The session id is read with the activity as context, so the fragment must be
            // attached here; "nopay" is sent as the string "true".
            param.put("session_id", DeviceUtil.getSessionId(getActivity()));
            param.put("nopay", "true");
            HttpEntity entity = new StringEntity(param.toString(), "UTF-8");
            String url = "https://app.shop.example/index.php/Order/appList";
            client.post(getActivity(), url, entity, "text/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A reply is used only when the status is 200 and "success" is 0;
                        // otherwise the overlay is just hidden.
                        if (statusCode == 200 && response.getInt("success") == 0) {
                            JSONArray orders = response.getJSONArray("data");
                            if (orders != null && orders.length() > 0) {
                                for (int i = 0; i < orders.length(); i++) {
                                    JSONObject order = (JSONObject) orders.get(i);
                                    // DateUtils.getDateTime gives an array whose element 0 is the
                                    // date and element 1 the time.
                                    String date[] = DateUtils.getDateTime(order.getLong("datetime"));
                                    PersonWalletPayInfo info = new PersonWalletPayInfo();
                                    info.setPayLocation(order.getString("merchant_name"));
                                    // The raw code is stored as well as its label because the
                                    // cancel callback decides eligibility from the number.
                                    info.setCondition(order.getInt("condition"));
                                    info.setPayState(getOrderStatus(order.getInt("condition")));
                                    info.setPayPoint(order.getInt("amount"));
                                    info.setPayDate(date[0]);
                                    info.setPayTime(date[1]);
                                    info.setPayOrderId(order.getString("oid"));
                                    info.setPayType(getOrderType(order.getInt("otype")));
                                    infoList.add(info);
                                }
                                adapter = new PersonWalletUnPayAdapter(ApplicationConfig.getInstance(), infoList);
                                lvUnPay.setAdapter(adapter);
                                // A fresh listener is attached to every new adapter; the position
                                // it receives indexes infoList, the list that adapter displays.
                                adapter.setOnCancelOrderClickListener(new PersonWalletUnPayAdapter.CancelOrderClickListener() {
                                    @Override
                                    public void OnCancelOrder(View view, int position) {
                                        // Conditions 0, 1 and 2 open the confirmation with that
                                        // row's order id, so condition 2 still asks to cancel; any
                                        // other code, such as 3 or 4, only shows a toast.
                                        switch (infoList.get(position).getCondition()) {
                                            case 0:
                                            case 1:
                                            case 2:
                                                dialog(getActivity(), infoList.get(position).getPayOrderId());
                                                break;
                                            default:
                                                Toast.makeText(ApplicationConfig.getInstance(), "无法取消", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                stopAnim();
                            } else {
                                stopAnim();
                            }
                        } else {
                            // Each path that ends without an exception calls stopAnim, whether or
                            // not orders came back.
                            stopAnim();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // On failure no adapter is set, so the empty view shows once the overlay is
                    // gone.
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

    /**
     * Builds a confirmation dialog: the positive button dismisses it and calls cancelOrder with
     * the captured orderId, while the negative one only dismisses; the id is final so the
     * anonymous listener can capture it.
     */
    private void dialog(Context context, final String orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否确认取消订单。");
        builder.setTitle("提示");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelOrder(orderId);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The panel is looked up inside the tapped row view and its visibility flipped, so the
        // expanded state lives in that view, not in the data.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_datail);
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the session id and order id to the close endpoint, then shows the server's message and
     * reloads the list once the user acknowledges it.
     */
    private void cancelOrder(String orderId) {
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        try {
            JSONObject param = new JSONObject();
            param.put("session_id", DeviceUtil.getSessionId(getActivity()));
            param.put("oid", orderId);
            HttpEntity entity = new StringEntity(param.toString(), "UTF-8");
            String url = "https://app.shop.example/index.php/Order/close";
            client.post(getActivity(), url, entity, "text/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("PersonWalletUnPay", response + "");
                    // A reply can arrive after the fragment is detached; getActivity is then null
                    // and no dialog can be built, so the reply is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // optInt and optString fall back to defaults instead of throwing when a field
                    // is missing; the message is shown whatever the success value is.
                    int success = response.optInt("success");
                    String message = response.optString("message");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(message);
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clearing before getOrderData matters because the reload appends to
                            // this same list; without it the earlier rows would stay alongside the
                            // reloaded ones. The notify empties the current adapter until the new
                            // one is set.
                            infoList.clear();
                            adapter.notifyDataSetChanged();
                            getOrderData();
                        }
                    });
                    builder.create().show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.e("~~~~~~~~~~~~~~~~~", responseString);
                    Toast.makeText(ApplicationConfig.getInstance(), "订单取消失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

}
