// Stand-in for the cast companion library's action-bar title hook (obfuscated a.a; not served here).
package com.google.sample.castcompanionlibrary.a;

import android.app.Activity;

public abstract class a {
    public abstract void a(String appName, Activity activity);
}
