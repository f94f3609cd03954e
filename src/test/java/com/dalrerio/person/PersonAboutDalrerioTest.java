/*
 * Covers the about page of the person tab and its update check. The check compares the backend's
 * update version with the installed version name. It shows a toast when the app is current, and a
 * dialog with the update description and a download button when the backend's version is newer.
 * The page also opens the help and service pages, and a failing update download is checked through
 * updateDownloadFails.
 */
package com.dalrerio.person;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalrerio.R;
import com.dalrerio.tabhost.persontab.PersonAboutDalrerio;
import com.dalrerio.tabhost.persontab.PersonServiceCenter;
import com.dalrerio.tabhost.persontab.PersonUserHelp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PersonAboutDalrerioTest extends PersonTest {

    private PersonAboutDalrerio about() throws Exception {
        click(personTab(null, null), R.id.ll_about);
        return opened(PersonAboutDalrerio.class);
    }

    @Test
    public void theUpdateCheckSaysWhenTheAppIsCurrentAndTheHelpAndServicePagesOpen() throws Exception {
        PersonAboutDalrerio about = about();
        click(about, R.id.ll_check_update);
        waitFor("the answer", () -> "已是最新版本".equals(toast()));
        // The current version gives only a toast, no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(about, R.id.ll_use_help);
        opened(PersonUserHelp.class);
        click(about, R.id.ll_service_center);
        // The service page is checked only as started, by class name.
        assertEquals(PersonServiceCenter.class.getName(), started());
    }

    @Test
    public void aNewerVersionIsOfferedWithWhatItBrings() throws Exception {
        // versions compare part by part: 1.10 and 1.9.1 are newer than the installed 1.9
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        PersonAboutDalrerio about = about();
        for (String version : new String[]{"1.10", "1.9.1"}) {
            backend.update.put("version", version);
            // Resetting clears the previous version's dialog, so the wait below sees only the new
            // one.
            ShadowAlertDialog.reset();
            click(about, R.id.ll_check_update);
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
            assertEquals(backend.update.getString("description"), shadowOf(dialog).getMessage().toString());
            assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // Declining closes the dialog before the next version is tried.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
    }

    @Test
    public void aFailedDownloadClosesItsProgress() throws Exception {
        backend.update.put("version", "1.5");
        // The download link is pointed at a /missing/ path, with a version that is offered as
        // newer, so the offered download fails.
        backend.update.put("apkurl", backend.update.getString("apkurl").replace("/apk/", "/missing/"));
        PersonAboutDalrerio about = about();
        click(about, R.id.ll_check_update);
        updateDownloadFails();
    }
}
