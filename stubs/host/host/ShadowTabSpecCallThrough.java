package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Robolectric host patch: lets the real TabHost.TabSpec code run. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecCallThrough {
}
