/*
 * Encodes a string as a QR code with ZXing, draws it into an ARGB bitmap, optionally stamps a
 * centred logo on it, and writes it to a file as JPEG, returning whether every step succeeded.
 */
package com.dalrerio.tabhost.persontab.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCodeUtil {

    /**
     * 把内容画成二维码（中间可放一个 logo），以 JPEG 存到 filePath
     *
     * @param logo 可为 null
     * @return 是否成功
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logo, String filePath) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // logo 会盖住中间一块，用最高的容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Leaves a quiet border of 2 modules around the code.
            hints.put(EncodeHintType.MARGIN, 2);
            // Encodes straight at widthPix by heightPix, so the matrix has one cell for each
            // output pixel.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Row-major order: pixel (x, y) goes to index y * widthPix + x; set cells
                    // become opaque black and the rest opaque white.
                    pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logo != null) {
                // logo 占二维码宽高的五分之一，居中
                int w = widthPix / 5;
                int h = heightPix / 5;
                int left = (widthPix - w) / 2;
                int top = (heightPix - h) / 2;
                // A null source rectangle scales the whole logo into the target rectangle.
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + w, top + h), null);
            }
            // The stream is closed by try-with-resources; the result is compress's own success
            // flag at quality 100.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
