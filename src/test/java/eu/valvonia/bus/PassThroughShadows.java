package eu.valvonia.bus;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of these classes stand an empty TabHost in for the layout's; these
 * shadows implement nothing, so the real classes run.
 */
public class PassThroughShadows {

	/**
	 * Empty bodies leave every method to the real class; like any custom shadow, these act only
	 * where Robolectric is configured to use them.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
