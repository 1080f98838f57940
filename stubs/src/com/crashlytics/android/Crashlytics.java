// Stand-in for the Crashlytics kit, which no registry here serves: a plain kit that Fabric.with
// takes. It reports no crashes.
package com.crashlytics.android;

public class Crashlytics {
}
