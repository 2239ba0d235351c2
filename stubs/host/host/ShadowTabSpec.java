package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host side of the Robolectric runs: an empty shadow, so that the real TabHost.TabSpec sets its
 * indicator and content as on a device.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
