/*
 * Account-security screen that shows the bound phone and real-name status and routes to the phone,
 * password and certification screens. onCreate makes the window full screen and adds the activity
 * to ApplicationConfig's shared activity list, which onDestroy removes it from again. It then
 * binds views in init and fills them in setUserInfo from DeviceUtil's user info; init must come
 * first because setUserInfo writes to the views that init finds. onClick dispatches every tap by
 * view id, and the certification route depends on the idNum and isAudit values that setUserInfo
 * caches.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ApplicationConfig;

import com.dalrerio.R;
import com.dalrerio.info.UserInfo;
import com.dalrerio.main.BindTelephone;
import com.dalrerio.util.DeviceUtil;

import java.util.List;

public class PersonSafe extends Activity implements View.OnClickListener {
    private LinearLayout llBack;
    private LinearLayout llCertification;
    private LinearLayout llCertificationInfo;

    private String number;
    /**
     * Cached by setUserInfo and read again by onClick to decide where the certification row leads.
     */
    private String idNum;

    private TextView tvTelNum;
    private TextView tvIDNum;

    private LinearLayout llChangeTel;
    private LinearLayout llChangePayPWD;
    private LinearLayout llChangeLoginPWD;
    private LinearLayout llForgetPayPwd;
    private LinearLayout llSafeCertification;
    /**
     * Audit state from the user info: setUserInfo gives text for 0, 1 and 3, and onClick sends 0
     * and 3 to step 1 and any other value to step 3.
     */
    private int isAudit;
    private List<Activity> activities = ApplicationConfig.getActivities();
    private TextView tvWaitForCheck;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activities.add(this);
        setContentView(R.layout.person_safe);
        init();
        setUserInfo();


    }

    private void setUserInfo() {

        UserInfo userInfo = DeviceUtil.getUserInfo();
        number = userInfo.getTel();


        idNum = userInfo.getIdNum();
        isAudit = userInfo.getAudit();
        // A number shorter than 11 characters after trimming counts as unbound. Otherwise the
        // first three characters and those from index 7 on are kept, so 12345678901 shows as
        // 123****8901.
        if (number == null || number.trim().length() < 11) {
            tvTelNum.setText("未绑定");
        } else {
            String tmpTel = number.substring(0, 3) + "****" + number.substring(7, number.length());
            tvTelNum.setText(tmpTel);
        }
        // Without an 18-character ID number the status line depends on isAudit; values other than
        // 0, 1 and 3 leave both texts as the layout has them.
        if (idNum == null || idNum.trim().length() != 18) {
            switch (isAudit) {
                case 0:
                    tvIDNum.setText("请实名认证享受更多服务");
                    tvIDNum.setTextColor(Color.BLUE);
                    // The ID line becomes a link to certification step 1 only in the uncertified
                    // state, and this is the only place its click listener is set.
                    tvIDNum.setOnClickListener(this);
                    tvWaitForCheck.setText("未实名认证");
                    break;
                case 1:
                    tvIDNum.setText("您的实名认证信息正在审核中...");
                    tvWaitForCheck.setText("实名认证信息审核中");
                    break;
                case 3:
                    tvIDNum.setText("实名认证信息审核未通过请重新提交");
                    tvWaitForCheck.setText("审核未通过");
                    tvWaitForCheck.setTextColor(Color.RED);
                    break;
            }
        } else {

            // Keeps the first three and the last four of the 18 characters with ten asterisks
            // between them, and reveals the certification info block.
            String tmpIdNum = idNum.substring(0, 3) + "**********" + idNum.substring(14, idNum.length());
            llCertificationInfo.setVisibility(View.VISIBLE);
            tvIDNum.setText(tmpIdNum);
            tvWaitForCheck.setText("已实名认证");
        }
    }

    private void init() {
        llSafeCertification = (LinearLayout) findViewById(R.id.ll_safe_certification);
        llSafeCertification.setOnClickListener(this);
        llCertificationInfo = (LinearLayout) findViewById(R.id.ll_certification_info);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        tvTelNum = (TextView) findViewById(R.id.tv_tel_num);
        tvIDNum = (TextView) findViewById(R.id.tv_id_number);

        llCertification = (LinearLayout) findViewById(R.id.ll_certification);

        llChangeTel = (LinearLayout) findViewById(R.id.ll_change_tel);
        llChangeTel.setOnClickListener(this);
        llChangePayPWD = (LinearLayout) findViewById(R.id.ll_change_pay_pwd);
        llChangePayPWD.setOnClickListener(this);
        llChangeLoginPWD = (LinearLayout) findViewById(R.id.ll_change_login_pwd);
        llChangeLoginPWD.setOnClickListener(this);
        llForgetPayPwd = (LinearLayout) findViewById(R.id.ll_forget_pay_pwd);
        llForgetPayPwd.setOnClickListener(this);
        tvWaitForCheck = (TextView) findViewById(R.id.tv_wait_for_check);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_id_number:
                startActivity(new Intent(PersonSafe.this, PersonSafeCertificationStep1.class));
                break;
            case R.id.ll_safe_certification:
                if (idNum != null && idNum.trim().length() == 18) {
                    Toast.makeText(PersonSafe.this, "您已经实名认证", Toast.LENGTH_LONG).show();
                } else {


                    // Both routes start the next screen and then finish this one.
                    if (isAudit == 0 || isAudit == 3) {

                        startActivity(new Intent(PersonSafe.this, PersonSafeCertificationStep1.class));
                        finish();
                    } else {
                        startActivity(new Intent(PersonSafe.this, PersonSafeCertificationStep3.class));
                        finish();
                    }
                }
                break;
            case R.id.ll_change_tel:
                // Routing reads fresh user info: with no phone it goes to BindTelephone, with a
                // phone but no ID number to PersonSafeChangeTelByPhone, and with both to
                // PersonSafeChangeTelStep1.
                UserInfo userInfo = DeviceUtil.getUserInfo();
                int len = userInfo.getIdNum() == null ? 0 : userInfo.getIdNum().length();
                if (len == 0 || userInfo.getIdNum().equals("") || userInfo.getTel() == null || userInfo.getTel().length() == 0) {
                    if (userInfo.getTel() == null || userInfo.getTel().length() == 0) {
                        Intent intent = new Intent(PersonSafe.this, BindTelephone.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(PersonSafe.this, PersonSafeChangeTelByPhone.class));
                    }
                } else {
                    startActivity(new Intent(PersonSafe.this, PersonSafeChangeTelStep1.class));
                }
                break;
            case R.id.ll_change_login_pwd:
                startActivity(new Intent(PersonSafe.this, PersonSafeChangeUserPwd.class));
                break;
            case R.id.ll_change_pay_pwd:
                startActivity(new Intent(PersonSafe.this, PersonSafeChangePayPwd.class));
                break;
            case R.id.ll_forget_pay_pwd:
                startActivity(new Intent(PersonSafe.this, PersonSafeForgetPayPwd.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the shared activity list from holding this activity after it is destroyed.
        activities.remove(this);
    }
}
