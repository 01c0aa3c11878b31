// Stand-in for Fabric's Kit base class (not served by any registry): only a type, so
// Fabric.with(...) accepts the same arguments as the real SDK.
package io.fabric.sdk.android;

public abstract class Kit {
}
