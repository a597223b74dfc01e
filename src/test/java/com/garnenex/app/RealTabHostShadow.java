package com.garnenex.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost run under Robolectric (robolectric.properties names these shadows):
 * Robolectric's own TabHost shadow fakes the tabs and finds no tab widget in a view that is not yet
 * attached to its activity, as a fragment's view is while it is set up (the chat room's emoji tabs).
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	/** Its tab specs are real too (Robolectric's keeps the indicator from the real TabHost). */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
