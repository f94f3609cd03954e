/*
 * Checks what the account-safety screen shows for users in different states, and which screen each
 * entry opens. Phone and ID numbers are masked. The certification status sets the status text and
 * decides where the phone and certification entries lead. A user without a phone is sent to bind
 * one. Each state is set by editing the user's JSON record on the backend before safe() logs in
 * and builds the screen.
 */
package com.dalrerio.safe;

import android.view.View;

import com.dalrerio.R;
import com.dalrerio.main.BindTelephone;
import com.dalrerio.tabhost.persontab.PersonSafe;
import com.dalrerio.tabhost.persontab.PersonSafeCertificationStep1;
import com.dalrerio.tabhost.persontab.PersonSafeCertificationStep3;
import com.dalrerio.tabhost.persontab.PersonSafeChangePayPwd;
import com.dalrerio.tabhost.persontab.PersonSafeChangeTelByPhone;
import com.dalrerio.tabhost.persontab.PersonSafeChangeTelStep1;
import com.dalrerio.tabhost.persontab.PersonSafeChangeUserPwd;
import com.dalrerio.tabhost.persontab.PersonSafeForgetPayPwd;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PersonSafeTest extends SafeTest {

    @Test
    public void anUncertifiedUserSeesTheMaskedPhoneAndIsSentToCertify() throws Exception {
        PersonSafe safe = safe("alice", "abc123");
        // 13800000001 keeps its first three and last four digits, with the middle four masked.
        assertEquals("138****0001", text(safe, R.id.tv_tel_num));
        assertEquals("请实名认证享受更多服务", text(safe, R.id.tv_id_number));
        assertEquals("未实名认证", text(safe, R.id.tv_wait_for_check));
        assertEquals(View.GONE, safe.findViewById(R.id.ll_certification_info).getVisibility());
        // tapStarts only checks the started intent without creating the activity, so the same
        // screen can be tapped through every entry.
        tapStarts(safe, R.id.ll_change_tel, PersonSafeChangeTelByPhone.class);
        tapStarts(safe, R.id.ll_change_login_pwd, PersonSafeChangeUserPwd.class);
        tapStarts(safe, R.id.ll_change_pay_pwd, PersonSafeChangePayPwd.class);
        tapStarts(safe, R.id.ll_forget_pay_pwd, PersonSafeForgetPayPwd.class);
        tapStarts(safe, R.id.tv_id_number, PersonSafeCertificationStep1.class);
        tapStarts(safe, R.id.ll_safe_certification, PersonSafeCertificationStep1.class);
        // At least one of these taps also closes the safety screen.
        assertTrue(safe.isFinishing());
    }

    @Test
    public void aCertifiedUserSeesTheMaskedIdAndChangesThePhoneByIdentity() throws Exception {
        // An ID number, a real name and audit 2 make alice certified.
        backend.user("alice").put("IDNO", "430102199001011234").put("realname", "张三").put("audit", 2);
        PersonSafe safe = safe("alice", "abc123");
        // The 18-digit ID keeps its first three and last four digits, and the eleven between them
        // become asterisks.
        assertEquals("430**********1234", text(safe, R.id.tv_id_number));
        assertEquals("已实名认证", text(safe, R.id.tv_wait_for_check));
        assertEquals(View.VISIBLE, safe.findViewById(R.id.ll_certification_info).getVisibility());
        // For a certified user the certification entry only shows a toast.
        tapToasts(safe, R.id.ll_safe_certification, "您已经实名认证");
        tapStarts(safe, R.id.ll_change_tel, PersonSafeChangeTelStep1.class);
    }

    @Test
    public void aUserWithoutAPhoneIsSentToBindOne() throws Exception {
        PersonSafe safe = safe("carol", "carol123");
        // carol is the user with no bound phone.
        assertEquals("未绑定", text(safe, R.id.tv_tel_num));
        tapStarts(safe, R.id.ll_change_tel, BindTelephone.class);
    }

    @Test
    public void inReviewShowsWhatWasSentAndARefusalCertifiesAgain() throws Exception {
        // audit 1 means the certification is under review; audit_info holds what was submitted,
        // which step3 displays.
        JSONObject alice = backend.user("alice").put("audit", 1);
        alice.put("audit_info", new JSONObject().put("sidno", "43010219900101123X").put("realname", "张三")
                .put("cardphoto1", "uploads/audit/1/cardphoto1.jpg").put("cardphoto2", "uploads/audit/1/cardphoto2.jpg")
                .put("cameraphoto", "uploads/audit/1/cameraphoto.jpg"));
        PersonSafe safe = safe("alice", "abc123");
        assertEquals("实名认证信息审核中", text(safe, R.id.tv_wait_for_check));
        PersonSafeCertificationStep3 step3 = tap(safe, R.id.ll_safe_certification, PersonSafeCertificationStep3.class);
        // The ID number shows up only after a later update, so it is waited for rather than
        // asserted at once.
        waitFor("what was sent", () -> "43010219900101123X".equals(text(step3, R.id.user_id_no)));
        assertEquals("张三", text(step3, R.id.user_real_name));

        // alice is the record object the backend returned, so changing it in place changes the
        // status the next screen loads; 3 is the refused state.
        alice.put("audit", 3);
        // Logging in again and building a new screen picks up the changed status.
        safe = safe("alice", "abc123");
        assertEquals("审核未通过", text(safe, R.id.tv_wait_for_check));
        tapStarts(safe, R.id.ll_safe_certification, PersonSafeCertificationStep1.class);
    }
}
