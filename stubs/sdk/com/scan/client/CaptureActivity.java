package com.scan.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the QR scanner (a camera device, not rebuilt): what the camera would see is the picture file
 * named by the system property {@code stub.camera}. It decodes the QR code in it with zxing and returns the
 * text as extra "result" with RESULT_OK; with no picture or no code in it, it returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    public static final String PICTURE = "stub.camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty(PICTURE);
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture == null) {
            setResult(RESULT_CANCELED);
        } else {
            int width = picture.getWidth();
            int height = picture.getHeight();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                Result result = new QRCodeReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            } catch (ReaderException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
