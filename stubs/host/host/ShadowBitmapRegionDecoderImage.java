package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.google.common.io.ByteStreams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Host patch: Robolectric's BitmapRegionDecoder shadow (legacy graphics) decodes a region as a blank bitmap
 * of the region's size. This one keeps the image a stream held and cuts the region out of it with its
 * pixels, so that a cropped picture (android-crop decodes the crop so) keeps the picture taken.
 */
@Implements(BitmapRegionDecoder.class)
public class ShadowBitmapRegionDecoderImage extends ShadowBitmapRegionDecoder {
    private byte[] image;

    @Implementation
    protected static BitmapRegionDecoder newInstance(InputStream is, boolean isShareable) throws IOException {
        byte[] data = ByteStreams.toByteArray(is);
        BitmapRegionDecoder decoder = ShadowBitmapRegionDecoder.newInstance(new ByteArrayInputStream(data), isShareable);
        ((ShadowBitmapRegionDecoderImage) Shadow.extract(decoder)).image = data;
        return decoder;
    }

    @Implementation
    @Override
    protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        if (image == null) {
            return super.decodeRegion(rect, options);
        }
        Bitmap whole = BitmapFactory.decodeByteArray(image, 0, image.length);
        return Bitmap.createBitmap(whole, rect.left, rect.top, rect.width(), rect.height());
    }
}
