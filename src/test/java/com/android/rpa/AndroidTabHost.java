package com.android.rpa;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own shadows keep TabHost's tabs in a list of their own; these
 * empty ones let Android's TabHost and TabSpec run, named in robolectric.properties.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }
}
