// Stand-in for Fabric's io.fabric.sdk.android.Kit (no registry serves Fabric): the base type of
// the SDK kits passed to Fabric.with. Crash reporting has no service here, so kits do nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
