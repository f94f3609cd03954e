/*
 * Tests the my-code screen. It saves a QR picture in the public Downloads directory and shows it,
 * and the code decodes to the logged-in user's referral link. Tapping the picture starts the
 * referral sign-up. After logging out, another account gets a code for its own name.
 */
package com.dalrerio.person;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.dalrerio.R;
import com.dalrerio.main.RecommendUserRegister;
import com.dalrerio.tabhost.persontab.zxing.PersonMyCode;
import com.dalrerio.util.DeviceUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonMyCodeTest extends PersonTest {

    @Test
    public void myCodeIsAQrImageOfTheReferralLinkAndATapOpensTheReferralSignUp() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        click(personTab("alice", "abc123"), R.id.ll_my_code);
        PersonMyCode code = opened(PersonMyCode.class);
        ImageView image = code.findViewById(R.id.iv_my_code);
        waitFor("the code", () -> image.getDrawable() != null);

        // shown gives the path the bitmap was decoded from, so this checks where the picture file
        // lives, not just that something is displayed.
        assertEquals(downloads, shown(image).getParentFile());
        BufferedImage file = ImageIO.read(shown(image));
        int w = file.getWidth();
        int h = file.getHeight();
        // RGBLuminanceSource takes the pixels as one ARGB int array, row by row, with the width as
        // the stride.
        RGBLuminanceSource pixels = new RGBLuminanceSource(w, h, file.getRGB(0, 0, w, h, null, 0, w));
        assertEquals("https://app.shop.example/index.php/Reg/?superuser=alice",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(pixels))).getText());

        image.performClick();
        assertEquals(RecommendUserRegister.class.getName(), started());

        // another account on the same phone: its own link
        DeviceUtil.loginOut(mainTabs.get());
        click(personTab("carol", "carol123"), R.id.ll_my_code);
        ImageView carols = opened(PersonMyCode.class).findViewById(R.id.iv_my_code);
        waitFor("carol's code", () -> carols.getDrawable() != null);
        file = ImageIO.read(shown(carols));
        // Carol's picture is read with alice's width and height, so both codes must be the same
        // size for getRGB to stay inside the image.
        pixels = new RGBLuminanceSource(w, h, file.getRGB(0, 0, w, h, null, 0, w));
        assertTrue(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(pixels))).getText().endsWith("?superuser=carol"));
    }

    /** The file the picture an image view shows was decoded from. */
    private static File shown(ImageView image) {
        // The cast assumes the view shows a bitmap. getCreatedFromPath is Robolectric's record of
        // the file the bitmap was decoded from.
        return new File(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
    }
}
