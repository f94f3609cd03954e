package host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Robolectric host patch: lets the real TabActivity code run. */
@Implements(TabActivity.class)
public class ShadowTabActivityCallThrough extends ShadowActivityGroupCallThrough {
}
