/*
 * A form for creating or editing one delivery address. The caller may pass an address under
 * "address": its values prefill the four fields, and its id turns a save into an update, while
 * without it a save adds a new record. Saving requires every field to be non-empty, writes through
 * the ShoppingCartDao singleton, and returns the saved record with RESULT_OK. Delete asks for
 * confirmation and appears only when stored addresses exist and the "true" extra is absent or
 * false.
 */
package com.dalrerio.tabhost.shoptab.address;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrerio.R;
import com.dalrerio.info.ShopUserAddressInfo;
import com.dalrerio.tabhost.shoptab.ShopCommitOrder;
import com.dalrerio.tabhost.shoptab.util.ShoppingCartDao;
import com.dalrerio.util.Util;

public class ShopEditUserAddress extends Activity implements View.OnClickListener {

    /**
     * The address passed in by the caller, or null when creating. Its user id selects update over
     * add and is the id that delete removes.
     */
    private ShopUserAddressInfo info;
    private EditText etUserName, etUserTel, etUserArea, etUserAddress;
    private Button btnSave, btnDelete;
    private LinearLayout llBack, ll;
    /**
     * Whether the DAO held any address when the views were set up. It is used only to decide
     * whether the delete button shows.
     */
    private boolean hasAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_edit_user_address);
        // Both extras are read before initView(), because initView() uses info for prefilling and
        // isAddMode for the delete button.
        info = (ShopUserAddressInfo) getIntent().getSerializableExtra("address");
        // The extra's key is the literal string "true". ShopUserAddressManage sets it when adding,
        // and when it is missing the value defaults to false.
        isAddMode = getIntent().getBooleanExtra("true", false);
        initView();
    }

    private void initView() {
        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(this);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etUserTel = (EditText) findViewById(R.id.et_user_tel);
        etUserArea = (EditText) findViewById(R.id.et_user_area);
        etUserAddress = (EditText) findViewById(R.id.et_user_address);

        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);

        // Delete is hidden when the store is empty, and also when the store has addresses but this
        // is add mode. For example, editing a stored row while three addresses exist shows the
        // button.
        hasAddress = ShoppingCartDao.getInstance().hasAddress();
        if (hasAddress) {
            if (isAddMode) {
                btnDelete.setVisibility(View.GONE);
            } else
                btnDelete.setVisibility(View.VISIBLE);
        } else
            btnDelete.setVisibility(View.GONE);

        // A null info leaves all four fields blank for a new entry.
        if (info != null) {
            etUserName.setText(info.getUserName());
            etUserTel.setText(info.getUserTel());
            etUserArea.setText(info.getUserArea());
            etUserAddress.setText(info.getUserAddress());
        }
    }

    // 新增地址模式，不显示删除按钮
    private boolean isAddMode;

    private boolean checkState(String userName, String userTel, String userArea, String userAddress) {

        // Any field with empty text fails the check and shows a toast. Text made only of spaces
        // passes, since nothing is trimmed.
        if (userName.equals("") || userTel.equals("") || userArea.equals("") || userAddress.equals("") || userName.length() == 0 || userTel.length() == 0 || userArea.length() == 0 || userAddress.length() == 0) {
            Toast.makeText(this, "请完善收货人地址", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_save:
                String userName = etUserName.getText().toString();
                String userTel = etUserTel.getText().toString();
                String userArea = etUserArea.getText().toString();
                String userAddress = etUserAddress.getText().toString();
                if (checkState(userName, userTel, userArea, userAddress)) {
                    // A fresh record is built from the current field text. The local name shadows
                    // the field that holds the address passed in, which is updated in place.
                    ShopUserAddressInfo info = new ShopUserAddressInfo();
                    info.setUserName(userName);
                    info.setUserTel(userTel);
                    info.setUserArea(userArea);
                    info.setUserAddress(userAddress);
                    // Copying the original user id makes the update target the same stored record.
                    if (this.info != null) {
                        info.setUserId(this.info.getUserId());
                        ShoppingCartDao.getInstance().updateUserAddress(info);
                    } else {
                        ShoppingCartDao.getInstance().addUserAddress(info);
                    }
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    // The intent's component is never started. setResult only hands the saved
                    // record under "address" to an activity that started this one for a result,
                    // and a plain startActivity caller gets nothing.
                    Intent intent = new Intent(this, ShopCommitOrder.class);
                    intent.putExtra("address", info);
                    setResult(RESULT_OK, intent);
                    finish();
                    // The break sits inside the success branch, so a failed check falls through to
                    // the next case.
                    break;
                }
                // 校验未通过时收起输入框
            case R.id.ll:
                // On a failed save, v is the save button, and it is what gets passed here.
                Util.hideInputBox(v);
                break;
            case R.id.btn_delete:
                showDialog();
                break;
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否确认删除?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The record is removed by its id in string form. No result is set before closing.
                ShoppingCartDao.getInstance().deleteUserAddress(String.valueOf(info.getUserId()));
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }
}
