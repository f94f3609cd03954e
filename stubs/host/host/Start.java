package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrerio.main.SplashActivity;
import com.dalrerio.tabhost.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app in Robolectric with the stand-in server as its backend. It launches the
 * launcher activity, lets the clock run past the splash into the main tabs, and prints what each screen shows.
 * Run it with: mvn -q test -Dtest=Start -Dredirect.output=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        StandIn server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        System.out.println("stand-in server on 127.0.0.1:" + server.port());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        print("SplashActivity", splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            System.out.println("the splash did not go on");
            return;
        }
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        RadioGroup tabs = main.radioGroup;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton button = (RadioButton) tabs.getChildAt(i);
            button.performClick();
            settle();
            print("MainTabActivity, tab " + i + " " + button.getText(), main);
        }
    }

    /** Lets the app's requests come back: runs the main looper for a while. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen);
        for (String text : Screens.texts(activity)) {
            System.out.println("   " + text.replace("\n", " / "));
        }
    }
}
