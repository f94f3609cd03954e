package host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Host patch: Robolectric's ImageDecoder shadow (legacy graphics) has no decoder for a file descriptor,
 * which SDK 35 uses to decode an image file (ImageView.setImageURI with a file:// Uri); this one reads the
 * file and decodes its bytes as the shadow does for a byte array.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowImageDecoderFile extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(fd);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        byte[] data = bytes.toByteArray();
        return ImageDecoder_nCreateByteArray(data, 0, data.length, src);
    }
}
