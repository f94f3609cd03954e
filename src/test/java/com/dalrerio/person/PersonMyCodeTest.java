package com.dalrerio.person;

import android.os.Environment;
import android.widget.ImageView;

import com.dalrerio.R;
import com.dalrerio.main.RecommendUserRegister;
import com.dalrerio.tabhost.persontab.zxing.PersonMyCode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

public class PersonMyCodeTest extends PersonTest {

    @Test
    public void myCodeIsAQrImageOfTheReferralLinkAndATapOpensTheReferralSignUp() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        click(personTab("alice", "abc123"), R.id.ll_my_code);
        PersonMyCode code = opened(PersonMyCode.class);
        ImageView image = code.findViewById(R.id.iv_my_code);
        waitFor("the code", () -> image.getDrawable() != null);

        BufferedImage file = ImageIO.read(new File(downloads, "qr_code.jpg"));
        int w = file.getWidth();
        int h = file.getHeight();
        RGBLuminanceSource pixels = new RGBLuminanceSource(w, h, file.getRGB(0, 0, w, h, null, 0, w));
        assertEquals("https://app.shop.example/index.php/Reg/?superuser=alice",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(pixels))).getText());

        image.performClick();
        assertEquals(RecommendUserRegister.class.getName(), started());
    }
}
