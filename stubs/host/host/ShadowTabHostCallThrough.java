package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric host patch: lets the real TabHost code run (Robolectric's own shadow fakes it). */
@Implements(TabHost.class)
public class ShadowTabHostCallThrough extends ShadowViewGroup {
}
