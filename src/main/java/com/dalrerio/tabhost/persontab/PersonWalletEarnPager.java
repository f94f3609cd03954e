/*
 * Wallet page listing orders requested with "in" set to "1", shown on the tab titled for income.
 * onCreateView sends the request and shows a loading overlay. The reply's orders become
 * PersonWalletPayInfo rows, with numeric codes mapped to labels, and are handed to the list's
 * adapter. The list's empty view shows when no adapter is set. Tapping a row toggles its detail
 * panel and arrow icon.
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
import android.widget.TextView;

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

public class PersonWalletEarnPager extends Fragment implements AdapterView.OnItemClickListener {
	private View view;
	private ListView lvUserEarn;
	private PersonWalletAdapter adapter;
	private RelativeLayout rlEmpty;
	private RelativeLayout rl;
	private ImageView ivEmpty;
	private TextView tvEmpty;
	private AVLoadingIndicatorView avLoadingIndicatorView;
	private List<PersonWalletPayInfo> infoList;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.person_wallet_earn, container, false);
		// A new list on each view creation, filled only by the request callback.
		infoList = new ArrayList<>();
		lvUserEarn = (ListView) view.findViewById(R.id.lv_user_earn);
		lvUserEarn.setOnItemClickListener(this);
		rlEmpty = (RelativeLayout) view.findViewById(R.id.fl_empty);
		rl = (RelativeLayout) view.findViewById(R.id.rl);
		avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
		// The request is asynchronous, so showing the overlay after sending still comes before the
		// callback's stopAnim.
		getOrderData();
		lvUserEarn.setEmptyView(rlEmpty);
		startAnim();
		return view;
	}

	void startAnim() {
		rl.setVisibility(View.VISIBLE);
	}

	void stopAnim() {
		rl.setVisibility(View.GONE);
	}

	private void getOrderData() {
		AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("session_id", DeviceUtil.getSessionId(getActivity()));
			jsonObject.put("in", "1");
			HttpEntity httpEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			// The session id comes from the Activity, and the body is sent as "text/json".
			asyncHttpClient.post(getActivity(), "https://api.shop.example/index.php/Order/appList", httpEntity, "text/json", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (statusCode == 200) {
							int success = response.getInt("success");
							// A success of 0 with a non-empty "data" array builds the list, sets
							// the adapter and hides the overlay. Every other reply reaches the
							// stopAnim below with no adapter, so the empty view shows.
							if (success == 0) {
								JSONArray jsonArray = response.getJSONArray("data");
								if ((jsonArray != null) && (jsonArray.length() > 0)) {
									jsonArray = response.getJSONArray("data");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject order = (JSONObject) jsonArray.get(i);
										// Index 0 of the result is used as the date and index 1 as
										// the time.
										String[] dateTime = DateUtils.getDateTime(order.getLong("datetime"));
										PersonWalletPayInfo info = new PersonWalletPayInfo();
										info.setPayLocation(order.getString("merchant_name"));
										info.setPayState(getOrderStatus(order.getInt("condition")));
										info.setPayPoint(order.getInt("amount"));
										info.setPayDate(dateTime[0]);
										info.setPayTime(dateTime[1]);
										info.setPayOrderId(order.getString("oid"));
										info.setPayType(getOrderType(order.getInt("otype")));
										infoList.add(info);
									}
									adapter = new PersonWalletAdapter(ApplicationConfig.getInstance(), infoList);
									lvUserEarn.setAdapter(adapter);
									stopAnim();
									return;
								}
							}
						}
						stopAnim();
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

	/**
	 * Maps 0–3 to order-type labels. Any other value returns null.
	 */
	private String getOrderType(int type) {
		String tmp = null;
		switch (type) {
			case 0:
				tmp = "上网";
			break;
			case 1:
				tmp = "商品销售订单";
			break;
			case 2:
				tmp = "提现订单";
			break;
			case 3:
				tmp = "充值订单";
			break;
		}
		return tmp;
	}

	/**
	 * Codes 0 and 1 give the same unpaid label and 2–4 give their own. Any other value returns
	 * null.
	 */
	private String getOrderStatus(int status) {
		String tmp = null;
		switch (status) {
			case 0:
				tmp = "未付款";
			break;
			case 1:
				tmp = "未付款";
			break;
			case 2:
				tmp = "未完成";
			break;
			case 3:
				tmp = "已成交";
			break;
			case 4:
				tmp = "已关闭";
			break;
		}
		return tmp;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks the panel and arrow up in the tapped row's view and flips both between the open
		// and closed states.
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_datail);
		ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_detail_arrow);
		if (linearLayout.getVisibility() == View.VISIBLE) {
			ivArrow.setImageResource(R.drawable.icon_card_detail);
			linearLayout.setVisibility(View.GONE);
		} else {
			ivArrow.setImageResource(R.drawable.icon_card_detail_close);
			linearLayout.setVisibility(View.VISIBLE);
		}
	}
}
