/*
 * Lists game categories fetched from the server and opens the detail screen for the one that is
 * tapped. onCreateView creates the empty parallel lists names and ids, then starts the request.
 * The success handler fills both lists in the same order and only then installs the adapter, so a
 * list position refers to the same category in both lists. onItemClick reads that position from
 * each list to pass the title and the id.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏分类：列出游戏类别，点击进入该类别的游戏列表
 */
public class LifeGameDownloadClassification extends Fragment implements AdapterView.OnItemClickListener {
    private ListView lvClassification;
    /**
     * Parallel to ids: entry i here is the name of the category whose id is at index i in ids.
     */
    private List<String> names;
    private List<Integer> ids;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.life_game_download_classification, container, false);
        lvClassification = (ListView) view.findViewById(R.id.lv_classification);
        lvClassification.setOnItemClickListener(this);
        names = new ArrayList<String>();
        ids = new ArrayList<Integer>();
        getData();
        return view;
    }

    private void getData() {
        // Posts with no body and the content type "text/json"; the response is handled in the
        // callback below.
        HttpUtil.getAsyncHttpClient().post(getActivity(), HttpUtil.GET_GAME_TYPE_INFO, null, "text/json",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Only result equal to 1 counts as success; any other value leaves the
                            // list empty and shows no message.
                            if (response.getInt("result") == 1) {
                                JSONArray array = response.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // The id and the name are added together for each object,
                                    // which keeps the two lists in step.
                                    ids.add(object.getInt("catid"));
                                    names.add(object.getString("catname"));
                                }
                                // The adapter is set only after the loop, so the list appears once
                                // with every category.
                                lvClassification.setAdapter(new ArrayAdapter<String>(getActivity(),
                                        android.R.layout.simple_list_item_1, names));
                            }
                        } catch (JSONException e) {
                            // A malformed entry ends the loop before the adapter is set, so
                            // nothing is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes both lists, so the detail screen gets the category's title
        // and numeric id together.
        Intent intent = new Intent(getActivity(), LifeGameDownloadClassificationDetail.class);
        intent.putExtra("title", names.get(position));
        intent.putExtra("id", ids.get(position));
        startActivity(intent);
    }
}
