/*
 * Drives the two ways a logged-in user changes the bound phone from the account-safety screen,
 * then confirms the new phone with its own SMS code. The first way proves the old phone by its
 * code. The second, for a certified user, proves real name and ID number. Screens are opened
 * through the SafeTest helpers: tap builds the activity a view started, and tapToasts expects the
 * app's toast. Each test then reads the phone the backend stored, so a refused step is shown to
 * leave the old number in place.
 */
package com.dalrerio.safe;

import com.dalrerio.R;
import com.dalrerio.tabhost.persontab.PersonSafe;
import com.dalrerio.tabhost.persontab.PersonSafeChangeTelByPhone;
import com.dalrerio.tabhost.persontab.PersonSafeChangeTelStep1;
import com.dalrerio.tabhost.persontab.PersonSafeChangeTelStep2;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChangeTelTest extends SafeTest {
    /**
     * OLD is the number alice starts with, shown masked as 138****0001 on the safety screen. NEW
     * is the number each successful test moves to.
     */
    private static final String OLD = "13800000001";
    private static final String NEW = "13900000009";

    @Test
    public void changeThePhoneByTheOldPhonesCode() throws Exception {
        PersonSafe safe = safe("alice", "abc123");
        PersonSafeChangeTelByPhone byPhone = tap(safe, R.id.ll_change_tel, PersonSafeChangeTelByPhone.class);
        type(byPhone, R.id.et_old_tel, OLD);
        // code() taps the get-code view and returns the code the server kept for OLD under the
        // "unbind" action, so the real code is typed here.
        type(byPhone, R.id.et_old_verification, code(byPhone, R.id.tv_old_verification, OLD, "unbind"));
        PersonSafeChangeTelStep2 step2 = tap(byPhone, R.id.btn_next_step, PersonSafeChangeTelStep2.class);
        newPhone(step2);
        // The correct new code that newPhone typed is kept so it can be typed again after the
        // deliberate mistake.
        String newCode = text(step2, R.id.et_verification);
        // a mistyped new code leaves the old phone's code good for the retry
        type(step2, R.id.et_verification, "000000");
        tapToasts(step2, R.id.btn_commit, "验证码错误");
        type(step2, R.id.et_verification, newCode);
        tapToasts(step2, R.id.btn_commit, "手机绑定成功");
        assertEquals(NEW, backend.user("alice").getString("tel"));
        // A fresh safety screen is built from the intent the app started after success;
        // 13900000009 keeps its first three and last four digits, giving 139****0009.
        PersonSafe again = Robolectric.buildActivity(PersonSafe.class, started(PersonSafe.class)).setup().get();
        assertEquals("139****0009", text(again, R.id.tv_tel_num));
        // Both screens below the new-phone step are closed once the binding succeeds.
        assertTrue(safe.isFinishing());
        assertTrue(byPhone.isFinishing());
    }

    @Test
    public void theOldPhonesCodeIsChecked() throws Exception {
        PersonSafe safe = safe("alice", "abc123");
        PersonSafeChangeTelByPhone byPhone = tap(safe, R.id.ll_change_tel, PersonSafeChangeTelByPhone.class);
        type(byPhone, R.id.et_old_tel, OLD);
        type(byPhone, R.id.et_old_verification, "000000");
        // A wrong old code does not stop this step: the next screen still opens, and the refusal
        // only comes at commit.
        PersonSafeChangeTelStep2 step2 = tap(byPhone, R.id.btn_next_step, PersonSafeChangeTelStep2.class);
        newPhone(step2);
        tapToasts(step2, R.id.btn_commit, "原手机验证失败");
        // The refused commit leaves the stored phone unchanged.
        assertEquals(OLD, backend.user("alice").getString("tel"));
    }

    @Test
    public void changeThePhoneByNameAndIdNumber() throws Exception {
        // audit 2 with an ID number and real name makes alice certified, which sends the
        // change-phone entry to Step1 instead of the by-phone screen.
        backend.user("alice").put("IDNO", "430102199001011234").put("realname", "张三").put("audit", 2);
        PersonSafe safe = safe("alice", "abc123");
        PersonSafeChangeTelStep1 step1 = tap(safe, R.id.ll_change_tel, PersonSafeChangeTelStep1.class);
        type(step1, R.id.et_user_name, "张三");
        // This differs from the stored ID only in its last four digits.
        type(step1, R.id.et_id_num, "430102199001019999");
        PersonSafeChangeTelStep2 wrong = tap(step1, R.id.btn_next_step_change_tel, PersonSafeChangeTelStep2.class);
        newPhone(wrong);
        tapToasts(wrong, R.id.btn_commit, "姓名或身份证号不正确");
        assertEquals(OLD, backend.user("alice").getString("tel"));

        // step1 is still open after the refused attempt, so the same screen is retried with the
        // right ID.
        type(step1, R.id.et_id_num, "430102199001011234");
        PersonSafeChangeTelStep2 step2 = tap(step1, R.id.btn_next_step_change_tel, PersonSafeChangeTelStep2.class);
        type(step2, R.id.et_current_tel, NEW);
        // Here the code is taken from the backend for NEW and "rebinding" directly, without
        // tapping the get-code button as newPhone does.
        type(step2, R.id.et_verification, backend.smsCode(NEW, "rebinding"));
        tapToasts(step2, R.id.btn_commit, "手机绑定成功");
        assertEquals(NEW, backend.user("alice").getString("tel"));
    }

    /** Enters the new phone and the code sent to it. */
    private void newPhone(final PersonSafeChangeTelStep2 step2) throws Exception {
        type(step2, R.id.et_current_tel, NEW);
        // The new phone's code is kept under "rebinding", apart from the old phone's "unbind"
        // code.
        type(step2, R.id.et_verification, code(step2, R.id.btn_verification, NEW, "rebinding"));
    }
}
