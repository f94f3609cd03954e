package host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Robolectric host patch: lets the real ActivityGroup code run, so tab activities are created. */
@Implements(ActivityGroup.class)
public class ShadowActivityGroupCallThrough extends ShadowActivity {
}
