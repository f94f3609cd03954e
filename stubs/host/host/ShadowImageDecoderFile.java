package host;

import android.graphics.ImageDecoder;

import com.google.common.io.ByteStreams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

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
        byte[] data = ByteStreams.toByteArray(new FileInputStream(fd));
        return ImageDecoder_nCreateByteArray(data, 0, data.length, src);
    }
}
