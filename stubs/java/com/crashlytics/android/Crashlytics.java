// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit (no registry serves it): a
// Fabric kit that reports nothing, as no crash-reporting service is here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
