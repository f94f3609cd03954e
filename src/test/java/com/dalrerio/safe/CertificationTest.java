/*
 * Tests real-name certification from the safe screen through its three steps. Step 1 takes a name
 * and an ID number and refuses a short ID or one another user holds. Step 2 uploads two ID-card
 * photos and a head photo, each taken through MyCameraActivity, with the card photos also cropped.
 * Step 3 shows the submitted data after the user's audit has been set to 1. photo runs one camera
 * round trip and waits for its upload, and jpeg and assertColour check what the backend received.
 */
package com.dalrerio.safe;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dalrerio.R;
import com.dalrerio.camera.MyCameraActivity;
import com.dalrerio.tabhost.persontab.PersonSafe;
import com.dalrerio.tabhost.persontab.PersonSafeCertificationStep1;
import com.dalrerio.tabhost.persontab.PersonSafeCertificationStep2;
import com.dalrerio.tabhost.persontab.PersonSafeCertificationStep3;
import com.dalrerio.util.DeviceUtil;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import standin.Handler;
import standin.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CertificationTest extends SafeTest {
    /**
     * An 18-character ID ending in X. The tests also use it shortened by one character and in
     * lower case.
     */
    private static final String ID = "43010219900101123X";

    @Test
    public void certifyWithThreePhotosGoesIntoReview() throws Exception {
        PersonSafe safe = safe("alice", "abc123");
        PersonSafeCertificationStep1 step1 = tap(safe, R.id.ll_safe_certification, PersonSafeCertificationStep1.class);
        assertTrue(safe.isFinishing());
        type(step1, R.id.et_input_name, "张三");
        type(step1, R.id.et_input_id, ID);
        step1.findViewById(R.id.btn_next_step_certification).performClick();
        PersonSafeCertificationStep2 step2 = opened(PersonSafeCertificationStep2.class);
        waitFor("the photos asked for", () -> "请上传身份证正反面及手持身份证照片".equals(toast()));

        // uploads the server fails, with an error of its own and with a gateway's page: the loader goes
        Response[] failing = new Response[1];
        // The handler answers with whatever failing[0] holds, so the loop can switch failures
        // without replacing it again. The original handler is kept so it can be restored.
        Handler upload = server.replace("/index.php/UserAudit", request -> failing[0]);
        // One failure is a JSON error with status 500, the other a non-JSON HTML page with status
        // 502. Both must end in the same upload-failed toast.
        for (Response failure : new Response[]{Response.json(500, new JSONObject().put("success", -500).put("message", "服务器错误")),
                Response.html(502, "<html><body><h1>502 Bad Gateway</h1></body></html>")}) {
            failing[0] = failure;
            // Resetting keeps the previous round's toast from satisfying this round's check.
            ShadowToast.reset();
            Intent cameraIntent = tapStarts(step2, R.id.btn_take_photo_3, MyCameraActivity.class);
            MyCameraActivity camera = Robolectric.buildActivity(MyCameraActivity.class, cameraIntent).setup().get();
            tap(camera, R.id.btn_take_picture);
            // The camera's result is handed to step 2 by hand, as a returning activity would
            // deliver it.
            shadowOf(step2).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            toasted("上传图片失败");
            assertEquals(View.GONE, step2.findViewById(R.id.load_img_h).getVisibility());
            assertNull(((ImageView) step2.findViewById(R.id.headimg)).getDrawable());
        }
        server.replace("/index.php/UserAudit", upload);

        // the ID card photos: front camera, then the 8:5 crop; the head photo: back camera, no crop
        photo(step2, R.id.btn_take_photo_1, 1, 0x0000ff, R.id.idcard_f, R.id.load_img_f);
        photo(step2, R.id.btn_take_photo_2, 1, 0x00ff00, R.id.idcard_b, R.id.load_img_b);
        photo(step2, R.id.btn_take_photo_3, 0, null, R.id.headimg, R.id.load_img_h);
        JSONObject alice = backend.user("alice");
        // Cropping turns the 1280x960 card pictures into 320x200, the 8:5 frame, and the head
        // photo arrives 128 wide.
        assertEquals(320, jpeg(alice, "cardphoto1").getWidth());
        assertEquals(200, jpeg(alice, "cardphoto2").getHeight());
        assertEquals(128, jpeg(alice, "cameraphoto").getWidth());
        assertColour(0x0000ff, jpeg(alice, "cardphoto1"));
        assertColour(0x00ff00, jpeg(alice, "cardphoto2"));
        // Uploading the photos alone leaves audit at 0. Only the commit raises it to 1.
        assertEquals(0, alice.getInt("audit"));

        step2.findViewById(R.id.btn_commit_info).performClick();
        PersonSafeCertificationStep3 step3 = opened(PersonSafeCertificationStep3.class);
        assertEquals(ID, text(step3, R.id.user_id_no));
        assertEquals("张三", text(step3, R.id.user_real_name));
        assertEquals(1, alice.getInt("audit"));
        assertEquals(1, DeviceUtil.getUserInfo().getAudit());

        // Confirming on step 3 returns to the safe screen and finishes both earlier steps.
        tapStarts(step3, R.id.btn_ensure_certification, PersonSafe.class);
        assertTrue(step1.isFinishing());
        assertTrue(step2.isFinishing());
    }

    /**
     * Takes a photo with the camera the screen opens, through the crop when the picture is an ID card's (one
     * colour, 1280x960), hands it back and waits for the upload to show it.
     */
    private void photo(final PersonSafeCertificationStep2 step2, int button, int cameraId, Integer card, final int image,
            int loading) throws Exception {
        Intent cameraIntent = tapStarts(step2, button, MyCameraActivity.class);
        MyCameraActivity camera = Robolectric.buildActivity(MyCameraActivity.class, cameraIntent).setup().get();
        assertEquals(cameraId, ShadowCamera.getLastOpenedCameraId());
        if (card != null) {
            // A one-colour picture makes any crop of it that same colour, which assertColour can
            // check.
            BufferedImage picture = new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB);
            Graphics paint = picture.getGraphics();
            paint.setColor(new Color(card));
            paint.fillRect(0, 0, 1280, 960);
            File taken = File.createTempFile("card", ".jpg");
            ImageIO.write(picture, "jpg", taken);
            // The property holds the file's path only while this card photo is taken and cropped,
            // and it is cleared before the result reaches step 2.
            System.setProperty("stub.camera", taken.getPath());
            Intent cropIntent = tapStarts(camera, R.id.btn_take_picture, CropImageActivity.class);
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
            final Dialog wait = ShadowDialog.getLatestDialog();
            // The crop screen shows a dialog while it prepares, so done is tapped only after that
            // dialog closes.
            waitFor("the crop frame", () -> !wait.isShowing());
            cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            waitFor("the crop", cropper::isFinishing);
            // The crop result goes back to the camera, which then finishes with its own result.
            shadowOf(camera).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            System.clearProperty("stub.camera");
        } else {
            camera.findViewById(R.id.btn_take_picture).performClick();
        }
        assertTrue(camera.isFinishing());
        shadowOf(step2).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(View.VISIBLE, step2.findViewById(loading).getVisibility());
        waitFor("the uploaded photo", () -> ((ImageView) step2.findViewById(image)).getDrawable() != null);
        assertEquals(View.GONE, step2.findViewById(loading).getVisibility());
    }

    /** The picture's middle is the colour, within what JPEG changes. */
    private static void assertColour(int rgb, BufferedImage picture) {
        int found = picture.getRGB(picture.getWidth() / 2, picture.getHeight() / 2);
        // Shifts 0, 8 and 16 pick the blue, green and red bytes, and each may differ by at most
        // 39. For example, expecting 0x0000ff and finding 0x0a05f0 gives differences of 15, 5 and
        // 10, so the check passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(String.format("%06x is not %06x", found & 0xffffff, rgb),
                    Math.abs((found >> shift & 0xff) - (rgb >> shift & 0xff)) < 40);
        }
    }

    private static BufferedImage jpeg(JSONObject user, String field) throws Exception {
        // The backend keeps each uploaded picture as Base64 text under audit_jpegs, keyed by
        // field.
        byte[] jpeg = Base64.getDecoder().decode(user.getJSONObject("audit_jpegs").getString(field));
        return ImageIO.read(new ByteArrayInputStream(jpeg));
    }

    @Test
    public void aShortIdOrOneInUseStaysOnTheFirstStep() throws Exception {
        // bob already holds this ID with audit 2, which makes it in use.
        backend.user("bob").put("IDNO", ID).put("realname", "李四").put("audit", 2);
        PersonSafe safe = safe("alice", "abc123");
        PersonSafeCertificationStep1 step1 = tap(safe, R.id.tv_id_number, PersonSafeCertificationStep1.class);
        type(step1, R.id.et_input_name, "张三");
        // Seventeen characters give the wrong-ID toast.
        type(step1, R.id.et_input_id, ID.substring(1));
        tapToasts(step1, R.id.btn_next_step_certification, "身份证号错误");
        // A lower-case x still matches bob's ID, so the in-use check ignores the letter's case.
        type(step1, R.id.et_input_id, ID.toLowerCase());
        tapToasts(step1, R.id.btn_next_step_certification, "该身份证号已被使用");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void submittingWithoutThePhotosIsRefused() throws Exception {
        logIn("alice", "abc123");
        // Step 2 is opened directly with the extras step 1 would pass, and no photos are ever
        // taken.
        Intent intent = new Intent(app, PersonSafeCertificationStep2.class).putExtra("cardNo", ID).putExtra("realName", "张三");
        PersonSafeCertificationStep2 step2 = Robolectric.buildActivity(PersonSafeCertificationStep2.class, intent).setup().get();
        waitFor("the photos asked for", () -> "请上传身份证正反面及手持身份证照片".equals(toast()));
        tapToasts(step2, R.id.btn_commit_info, "提交失败:请上传身份证正反面及手持身份证照片");
        assertFalse(step2.isFinishing());
        // a gateway's page instead of the server's answer
        server.replace("/index.php/UserAudit/Valid",
                request -> Response.html(502, "<html><body><h1>502 Bad Gateway</h1></body></html>"));
        // When the Valid check answers with an HTML 502 page, the commit toasts incomplete
        // information, leaves no dialog showing and keeps audit at 0.
        tapToasts(step2, R.id.btn_commit_info, "信息不完整");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, backend.user("alice").getInt("audit"));
    }
}
