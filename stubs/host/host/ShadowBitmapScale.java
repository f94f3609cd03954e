package host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Host patch: Robolectric's Bitmap shadow (legacy graphics) copies a part of a bitmap with its pixels, but a
 * copy through a scaling Matrix comes out without them (android-crop scales a crop larger than its maximum
 * size so). This one cuts the part and scales it with its pixels, as createScaledBitmap does.
 */
@Implements(Bitmap.class)
public class ShadowBitmapScale extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        Bitmap part = ShadowLegacyBitmap.createBitmap(source, x, y, width, height, null, filter);
        if (m == null || m.isIdentity()) {
            return part;
        }
        RectF size = new RectF(0, 0, width, height);
        m.mapRect(size);
        return Bitmap.createScaledBitmap(part, Math.round(size.width()), Math.round(size.height()), filter);
    }
}
