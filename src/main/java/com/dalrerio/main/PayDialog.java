/*
 * Builds and shows a modal payment prompt from the pay_dialog layout and hands the entered amount
 * and password to a DialogListener. One static method does the work: it inflates the view,
 * switches between a balance mode and a password mode on isNeedPwd, optionally locks a preset
 * amount, wires the two buttons, and only then creates and shows the dialog. The builder, view and
 * dialog sit in static fields, so each call replaces what the previous call left there.
 */
package com.dalrerio.main;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.util.DialogListener;

/**
 * 支付对话框
 */
public class PayDialog {
    /**
     * Shared by every call of showDialog; the click handlers read alertDialog when clicked, not
     * when wired, so they act on the dialog most recently created here.
     */
    public static AlertDialog.Builder builder;
    public static View dialogView;
    public static AlertDialog alertDialog;

    public static void showDialog(Context mContext, final DialogListener listener, final int total_amount, final boolean isNeedPwd, final int amount) {
        builder = new AlertDialog.Builder(mContext, R.style.Dialog);
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        TextView tvTotalMoney = (TextView) dialogView.findViewById(R.id.tv_total_money);
        // In password mode the prompt shows the amount to pay; otherwise it shows the balance
        // passed in as total_amount.
        if (!isNeedPwd) {
            tvTotalMoney.setText("您当前的余额为" + String.valueOf(total_amount) + "点");
        } else {
            tvTotalMoney.setText("您当前支付金额为" + String.valueOf(amount) + "点");
        }

        final TextView tvNotice = (TextView) dialogView.findViewById(R.id.tv_notice);
        final LinearLayout llPwd = (LinearLayout) dialogView.findViewById(R.id.ll);

        final EditText etPayPwd = (EditText) dialogView.findViewById(R.id.et_pay_pwd);
        final EditText etPayAccount = (EditText) dialogView.findViewById(R.id.et_pay_amount);

        final LinearLayout llPayCount = (LinearLayout) dialogView.findViewById(R.id.ll_pay_count);

        // Password mode hides the pay-count row and shows the password row with its notice; the
        // other mode hides both the password row and the notice.
        if (isNeedPwd) {
            llPayCount.setVisibility(View.GONE);
            llPwd.setVisibility(View.VISIBLE);
            tvNotice.setText("支付点数大于系统规定金额，请输入密码");
            tvNotice.setVisibility(View.VISIBLE);

            etPayPwd.setFocusable(true);
        } else {
            llPwd.setVisibility(View.GONE);
            tvNotice.setVisibility(View.GONE);
        }


        // A positive amount is a preset charge: it fills the amount field and disables it so it
        // cannot be edited; zero or less leaves the field empty for the user to fill.
        if (amount > 0) {
            etPayAccount.setText(String.valueOf(amount));
            etPayAccount.setEnabled(false);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNeedPwd) {
                    // Password mode needs both fields non-empty. The listener gets the parsed
                    // amount, the password text, the view and the still-open dialog, and the
                    // dialog is cancelled only after the listener returns.
                    if (etPayAccount.getText().length() > 0 && etPayPwd.getText().length() > 0) {
                        listener.onClick(Integer.parseInt(etPayAccount.getText().toString()), String.valueOf(etPayPwd.getText()), dialogView, alertDialog);
                        if (alertDialog != null) {
                            alertDialog.cancel();
                        }
                    } else {
                        tvNotice.setText("请您输入金额和密码");
                    }
                } else {
                    // Without password mode only the amount is required; the password text is
                    // still passed and holds whatever the hidden field contains.
                    if (etPayAccount.getText().length() > 0) {
                        listener.onClick(Integer.parseInt(etPayAccount.getText().toString()), String.valueOf(etPayPwd.getText()), dialogView, alertDialog);
                        if (alertDialog != null) {
                            alertDialog.cancel();
                        }
                    } else {
                        tvNotice.setText("请您输入支付金额");
                        // The notice was hidden for this mode, so it must be made visible for the
                        // prompt to appear.
                        tvNotice.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });
        builder.setView(dialogView);
        // alertDialog is assigned only here, after both handlers are wired; because they look it
        // up at click time, they find this instance.
        alertDialog = builder.create();
        alertDialog.show();
    }

}
