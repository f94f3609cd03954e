package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;

/**
 * Host stand-in for the phone's camera (android.hardware.Camera): the phone has a back camera (0) and a
 * front camera (1), and a picture either takes is the JPEG file named by the system property
 * {@code stub.camera} (stubs/host/camera.jpg when it is not set).
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        byte[] picture;
        try {
            picture = Files.readAllBytes(new File(System.getProperty("stub.camera", "stubs/host/camera.jpg")).toPath());
        } catch (Exception e) {
            throw new RuntimeException("the camera stand-in has no picture", e);
        }
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
