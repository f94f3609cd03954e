package com.dalrerio.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrerio.AppTest;
import com.dalrerio.R;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.shoptab.ShopTab;
import com.dalrerio.tabhost.shoptab.util.DBHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the shop tab's tests: the main tabs on tab 1, and the shop's database of this test's app. */
public abstract class ShopTest extends AppTest {

    @Before
    public void freshShopDatabase() throws Exception {
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected ShopTab shopTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.radio_button1).performClick();
        return (ShopTab) main.getCurrentActivity();
    }

    /** Like {@link #opened(Class)}, with the controller that drives the screen's lifecycle. */
    protected <T extends Activity> ActivityController<T> openedController(Class<T> activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("start of " + activity.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(activity, next[0]).setup();
    }

    /** Waits for a view to be shown (a pager builds its pages once laid out) and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T shown(final Activity activity, final int id) throws Exception {
        waitFor("view " + activity.getResources().getResourceEntryName(id), () -> activity.findViewById(id) != null);
        return (T) activity.findViewById(id);
    }

    /** Waits for a list to show a row and returns the row's view. */
    protected static View row(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a button of the dialog shown last (framework or AppCompat). */
    protected static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }
}
