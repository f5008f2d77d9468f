// Stand-in for the cast companion library's logger hook (obfuscated a.b; not served here): a error, a+throwable warn, b debug.
package com.google.sample.castcompanionlibrary.a;

public abstract class b {
    public abstract void a(String tag, String message);

    public abstract void a(String tag, String message, Throwable exception);

    public abstract void b(String tag, String message);

    public abstract void b(String tag, String message, Throwable exception);
}
