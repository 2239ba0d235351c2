package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host side of the Robolectric runs: an empty shadow, so that the real framework TabHost builds
 * its tab indicator views as on a device (Robolectric's own shadow adds none).
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
