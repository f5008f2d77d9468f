// Stand-in for the cast companion library's title-hook registrar (obfuscated a.d; not served here).
package com.google.sample.castcompanionlibrary.a;

public final class d {
    static a titleHook;

    public static void a(a hook) {
        titleHook = hook;
    }
}
