package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric host patch: Robolectric's own getParent() answers only what a test set, so an activity that
 * a tab (ActivityGroup) started would not see its tab activity; this one answers the real parent.
 */
@Implements(Activity.class)
public class ShadowActivityParentCallThrough extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : reflector(ActivityFields.class, activity).getParent();
    }

    @ForType(Activity.class)
    interface ActivityFields {
        @Accessor("mParent")
        Activity getParent();
    }
}
