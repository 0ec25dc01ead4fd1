// Stand-in for Segment's Appboy (Braze) integration
// com.segment.analytics.android.integrations.appboy.AppboyIntegration (no registry serves it):
// its FACTORY, under the key "Appboy", creates no integration, so Segment sends nothing to Appboy.
package com.segment.analytics.android.integrations.appboy;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.Integration;

public final class AppboyIntegration {

    public static final Integration.Factory FACTORY = new Integration.Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            return null;
        }

        @Override
        public String key() {
            return "Appboy";
        }
    };

    private AppboyIntegration() {
    }
}
