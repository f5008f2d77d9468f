// Stand-in for the cast companion library's logger registrar (obfuscated a.c; not served here).
package com.google.sample.castcompanionlibrary.a;

public final class c {
    static b logger;

    public static void a(b hook) {
        logger = hook;
    }
}
