package host;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host helper: the phone the app runs on under Robolectric. It stands at the position the Baidu location
 * stand-in reports, has its SD card in with its Downloads folder and 1 GB free (Robolectric reports none),
 * the user has granted the app's permissions, and FileDownloader's service is bound in process (Robolectric
 * connects only services registered for binding).
 */
public final class Device {
    public static final String LOCATION = "28.2282,112.9388";

    private Device() {
    }

    public static void prepare(Application app) {
        System.setProperty("stub.location", LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_SMS, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // Robolectric runs the app's processes in one JVM: in each test FileDownloader's client connects to
        // this test's service, and the client, not the service, receives the download messages
        if (FileDownloader.getImpl().isServiceConnected()) {
            ServiceConnection client = ReflectionHelpers.getField(FileDownloadServiceProxy.getImpl(), "handler");
            client.onServiceDisconnected(null);
        }
        MessageSnapshotFlow.MessageReceiver clientReceiver = ReflectionHelpers.getField(MessageSnapshotFlow.getImpl(), "receiver");
        FileDownloadService.SeparateProcessService downloads =
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        if (clientReceiver != null) {
            MessageSnapshotFlow.getImpl().setReceiver(clientReceiver);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloads.onBind(new Intent()));
    }
}
