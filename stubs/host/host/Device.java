package host;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host helper: the phone the app runs on under Robolectric. It stands at the position the Baidu location
 * stand-in reports, has its SD card in, the user has granted the app's permissions, and FileDownloader's
 * service is bound in process (Robolectric connects only services registered for binding).
 */
public final class Device {
    public static final String LOCATION = "28.2282,112.9388";

    private Device() {
    }

    public static void prepare(Application app) {
        System.setProperty("stub.location", LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_SMS, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FileDownloadService.SeparateProcessService downloads =
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloads.onBind(new Intent()));
    }
}
