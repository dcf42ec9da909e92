// Stand-in for Fabric (io.fabric.sdk.android.Kit), which no registry here serves.
// A part of an SDK that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
