// Stand-in for the cast companion library's CastException (obfuscated cast.b.a; not served here).
package com.google.sample.castcompanionlibrary.cast.b;

public class a extends Exception {
    public a(String message) {
        super(message);
    }
}
