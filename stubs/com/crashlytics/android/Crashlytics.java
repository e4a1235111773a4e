// Stand-in for the Crashlytics crash-reporting kit (no package is served): a kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
