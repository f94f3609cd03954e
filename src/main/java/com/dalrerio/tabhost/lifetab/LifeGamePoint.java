/*
 * Shows a searchable list of game point-card categories fetched from the server, and opens a
 * purchase screen for the one tapped. getCardName posts to GAME_URL and fills nameList and
 * gameCardInfoList together, one entry each per data item. The search watcher rebuilds the shown
 * list from nameList and refills gameCardInfoListCopy to match it. onItemClick reads
 * gameCardInfoListCopy by list position, so that copy must hold the cards in the same order as the
 * names the ListView currently shows.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.info.GameCardInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeGamePoint extends Activity implements AdapterView.OnItemClickListener{
    /**
     * Category list endpoint; it is posted with no request body.
     */
    private String GAME_URL = "https://game.cardshop.example/index.php?m=Game&c=Recharge&a=step1";
    private LinearLayout llBack,llCardPwd;
    private EditText etGamePointSearch;
    private ListView lvGamePoint;
    private ProgressDialog dialog;
    /**
     * Display names of every fetched category, index-aligned with gameCardInfoList.
     */
    private List<String> nameList;
    /**
     * gameCardInfoList holds every fetched card; gameCardInfoListCopy holds only the cards now
     * shown, in display order, and is what item clicks index into.
     */
    private List<GameCardInfo> gameCardInfoList,gameCardInfoListCopy;
    /**
     * Names matching the current search text; the same list is cleared and refilled on each text
     * change.
     */
    private List<String> newNameList;
    private ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_game_point);
        initView();
        getCardName();
        etGamePointSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing before either branch keeps the results of an earlier query from piling
                // into the new one.
                newNameList.clear();
                if(s != null && s.length() != 0){
                    // The copy must be emptied before getNewData appends matches, otherwise old
                    // cards would sit at the front and shift every position.
                    gameCardInfoListCopy.clear();
                    // The input is uppercased while the names are not, so the contains test is
                    // case-sensitive against uppercase text: typing "a" matches only names
                    // containing "A".
                    String inputInfo = String.valueOf(s).toUpperCase();
                    newNameList = getNewData(inputInfo);
                    adapter = new ArrayAdapter(LifeGamePoint.this,R.layout.life_game_point_item,R.id.tv_game_point_name,newNameList);
                    lvGamePoint.setAdapter(adapter);
                }else{
                    // Empty text restores the full list, and every card is copied back so
                    // positions again map one-to-one onto nameList.
                    gameCardInfoListCopy.clear();
                    adapter = new ArrayAdapter(LifeGamePoint.this,R.layout.life_game_point_item,R.id.tv_game_point_name,nameList);
                    lvGamePoint.setAdapter(adapter);
                    for(int i=0;i<gameCardInfoList.size();i++){
                        gameCardInfoListCopy.add(gameCardInfoList.get(i));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Scans nameList in order. For each name containing inputInfo, it appends the name to
     * newNameList and the card at the same index of gameCardInfoList to gameCardInfoListCopy; both
     * lists were filled in one loop, so index i names card i. Example: names [A1, B, A2] with
     * input "A" yield [A1, A2] and cards 0 and 2. Returns the same newNameList object it appended
     * to.
     */
    private List<String> getNewData(String inputInfo){

        for(int i=0;i<nameList.size();i++){
            if(nameList.get(i).contains(inputInfo)){
                newNameList.add(nameList.get(i));
                Log.e("eee",""+i);
                gameCardInfoListCopy.add(gameCardInfoList.get(i));
            }
        }
        return newNameList;
    }

    /**
     * Creates the four lists before any listener or request can touch them. Back finishes the
     * screen, list clicks go to onItemClick, and the card-password row opens LifeGamePointCardPwd.
     */
    private void initView(){
        nameList = new ArrayList<String>();
        newNameList = new ArrayList<>();
        gameCardInfoListCopy = new ArrayList<GameCardInfo>();
        gameCardInfoList = new ArrayList<GameCardInfo>();
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etGamePointSearch = (EditText) findViewById(R.id.et_game_point_search);
        lvGamePoint = (ListView) findViewById(R.id.lv_game_point);
        lvGamePoint.setOnItemClickListener(this);
        llCardPwd = (LinearLayout) findViewById(R.id.ll_card_pwd);
        llCardPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LifeGamePoint.this,LifeGamePointCardPwd.class));
            }
        });

    }

    /**
     * Maps two response shapes to one status. When a "success" key exists, its int value is
     * returned as is; otherwise a "code" of 1 becomes 0, and anything else is -1. Examples:
     * {"success":0} gives 0, {"code":1} gives 0, and {"code":2} or neither key gives -1. The
     * caller treats only 0 as success.
     */
    private int getReturnCode(JSONObject response){
        int success = -1;
        if (response.has("success")) {
            success = response.optInt("success");
        } else if (response.has("code")){
            if(response.optInt("code") == 1){
                success = 0;
            }
        }
        return success;
    }
    /*
    获取游戏点卡名
     */
    private void getCardName(){


        //创建异步网络请求对象
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        dialog = new ProgressDialog(this);
        dialog = ProgressDialog.show(this, this.getString(R.string.app_tip), this.getString(R.string.getting_ready));
        // Being cancelable lets the back key dismiss the spinner without waiting for the reply.
        dialog.setCancelable(true);
        //执行异步请求
        client.post(LifeGamePoint.this,GAME_URL,null,"text/json",new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("LifeGamePoint",""+response);
                //判断服务器请求成功
                try {
                    // Data is parsed only for HTTP 200 with a normalized code of 0; the other
                    // paths dismiss the dialog and show a "failed to get data" toast.
                    if (statusCode == 200 && getReturnCode(response) == 0) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject objectData = (JSONObject) jsonArray.get(i);
                                    GameCardInfo cardInfo = new GameCardInfo();
                                    cardInfo.setEnable(objectData.getInt("mEnable"));
                                    cardInfo.setAllowSale(objectData.getInt("AllowSale"));
                                    cardInfo.setCategoryCode(objectData.getString("CategoryCode"));
                                    // ParPrice is rounded up to a whole number, e.g. 49.5 becomes
                                    // 50.
                                    cardInfo.setParPrice((int) Math.ceil(objectData.getDouble("ParPrice")));
                                    // Only the text before the first "(" is kept, e.g. "Game
                                    // X(Zone 1)" becomes "Game X"; a name with no "(" stays whole.
                                    String[] name = objectData.getString("CategoryName").split("\\(");
                                    nameList.add(name[0]);
                                    cardInfo.setCategoryName(name[0]);
                                    gameCardInfoList.add(cardInfo);
                                    // Each card goes into both lists so that, before any search,
                                    // the copy matches the full name list position for position.
                                    gameCardInfoListCopy.add(cardInfo);
                                }
                                // The adapter is built after the loop, once all names are in
                                // nameList.
                                adapter = new ArrayAdapter(LifeGamePoint.this,R.layout.life_game_point_item,R.id.tv_game_point_name,nameList);
                                lvGamePoint.setAdapter(adapter);
                                if(dialog != null){
                                    dialog.dismiss();
                                }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Toast.makeText(LifeGamePoint.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(LifeGamePoint.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(LifeGamePoint.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-open spinner so it does not outlive the activity's window.
        if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hides the keyboard left open by the search box before acting on the tap.
        InputMethodManager inputMethodManager= (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
         // A card opens only when both AllowSale and Enable equal 1; otherwise a "sold out" toast
         // appears. The position is looked up in gameCardInfoListCopy, which mirrors the list on
         // screen.
         if(gameCardInfoListCopy.get(position).getAllowSale() == 1 && gameCardInfoListCopy.get(position).getEnable() == 1){
             Intent intent = new Intent(LifeGamePoint.this,LifeGamePointDetail.class);
             intent.putExtra("code",gameCardInfoListCopy.get(position).getCategoryCode());
             intent.putExtra("name",gameCardInfoListCopy.get(position).getCategoryName());
             // The price travels as a String holding the whole-number value from ParPrice.
             intent.putExtra("price",String.valueOf(gameCardInfoListCopy.get(position).getParPrice()));
             startActivity(intent);
         }else{
             Toast.makeText(this,"卖完了",Toast.LENGTH_SHORT).show();
         }

    }
}
