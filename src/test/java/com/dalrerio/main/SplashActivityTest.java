/*
 * Tests the splash screen's start-up: an update check and an ad request, followed by one of
 * several outcomes. These are the update dialog, the download, a wifi helper when there is no
 * network, or the move to the main tabs. splash() builds the activity and waits until the server
 * has seen at least two requests. Tests change backend.update before calling it, because the check
 * runs while the activity starts.
 */
package com.dalrerio.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.dalrerio.AppTest;
import com.dalrerio.R;
import com.dalrerio.tabhost.BActivity;
import com.dalrerio.tabhost.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Response;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    private SplashActivity splash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("update check and ad", () -> server.requests().size() >= 2);
        return splash;
    }

    @Test
    public void noNewerVersionGoesOnToTheMainTabsAfterFourSeconds() throws Exception {
        SplashActivity splash = splash();
        // The jump button becomes clickable once start-up settles, yet nothing has started at that
        // point. Only after four seconds of main-looper time do the main tabs open and the splash
        // finish.
        waitFor("the jump to be allowed", () -> splash.findViewById(R.id.iv_jump).isClickable());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        opened(MainTabActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aForcedNewerVersionCanOnlyBeDownloadedOrQuit() throws Exception {
        // A forced update offers only quit or download, and the dialog cannot be cancelled.
        backend.update.put("version", "2.0").put("force", true);
        splash();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("发现新版本", shadow.getTitle().toString());
        assertEquals("退出程序", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadow.isCancelable());
    }

    @Test
    public void laterOnAnOptionalUpdateOpensTheMainTabs() throws Exception {
        // versions compare part by part: 1.10 is newer than the installed 1.9
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        backend.update.put("version", "1.10");
        SplashActivity splash = splash();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下次再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The later button closes the dialog, opens the main tabs and finishes the splash.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        opened(MainTabActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void downloadingTheUpdateChecksTheApkBeforeInstalling() throws Exception {
        backend.update.put("version", "1.5");
        SplashActivity splash = splash();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirms the download. The splash finishes when the download ends, and the saved file
        // holds 20480 bytes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the download", splash::isFinishing);
        File apk = new File(SplashActivity.SDPATH, "dalrerio.apk");
        assertEquals(20480, apk.length());
        // the served file is not this app signed by its key: no install
        assertEquals("安装包校验失败", toast());
        // Because the check failed, no install activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheWifiHelperConnectsToTheCafesWifi() throws Exception {
        // A null update makes the check fail. With wifi off, the app reports the network failure
        // and offers to connect.
        backend.update = null;
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        splash();
        waitFor("the failure", () -> "网络连接失败,请检查网络状态".equals(toast()));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否打开并连接万家WIFI", shadowOf(ask).getMessage().toString());

        // A scan result with the wanted SSID is supplied before confirming, so the helper finds it
        // and adds it as a configured network, with the SSID stored in quotes. Once the connection
        // info reports that SSID, the connected dialog appears.
        ScanResult cafe = new ScanResult();
        cafe.SSID = "DALRERIO-2F";
        shadowOf(wifi).setScanResults(Collections.singletonList(cafe));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the network to be added", () -> !wifi.getConfiguredNetworks().isEmpty());
        assertEquals("\"DALRERIO-2F\"", wifi.getConfiguredNetworks().get(0).SSID);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("DALRERIO-2F".getBytes("UTF-8")).build());
        waitFor("the connected dialog", () -> "您已成功连接到万家Wifi，请放心使用".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void anEmptyVersionGoesOnAsWithoutAnUpdate() throws Exception {
        // An empty version counts as no update: no dialog appears, and the main tabs open after
        // the four seconds.
        backend.update.put("version", "");
        SplashActivity splash = splash();
        waitFor("the jump to be allowed", () -> splash.findViewById(R.id.iv_jump).isClickable());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        opened(MainTabActivity.class);
    }

    @Test
    public void aFailedUpdateDownloadClosesItsProgressAndSaysSo() throws Exception {
        backend.update.put("version", "1.5");
        // The apk path answers 404, so the download fails. Afterwards the jump button stays
        // clickable, so the user can still go on.
        server.replace("/apk/dalrerio.apk", request -> Response.html(404, "not found"));
        SplashActivity splash = splash();
        updateDownloadFails();
        assertTrue(splash.findViewById(R.id.iv_jump).isClickable());
    }

    @Test
    public void theStartUpAdOpensItsPageAndSkipJumpsStraightOn() throws Exception {
        SplashActivity splash = splash();
        // The ad becomes clickable once loaded. Tapping it opens its page in BActivity with type 2
        // and finishes the splash.
        ImageView ad = splash.findViewById(R.id.iv_splash);
        waitFor("the ad to be tappable", ad::isClickable);
        ad.performClick();
        BActivity page = opened(BActivity.class);
        assertEquals("https://app.shop.example/index.php/Activity/show/id/1", page.getIntent().getStringExtra("url"));
        assertEquals(2, page.getIntent().getIntExtra("type", 0));
        assertTrue(splash.isFinishing());

        // A second splash shows that tapping the jump button skips the four-second wait and opens
        // the main tabs at once.
        SplashActivity again = splash();
        waitFor("the jump to be allowed", () -> again.findViewById(R.id.iv_jump).isClickable());
        again.findViewById(R.id.iv_jump).performClick();
        opened(MainTabActivity.class);
    }
}
