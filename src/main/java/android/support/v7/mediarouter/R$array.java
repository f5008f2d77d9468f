/*
 * Maps the two array resource names to IDs 0x7f060000 and 0x7f060001.
 */
package android.support.v7.mediarouter;

public final class R$array {
    public static final int prefs_volume_names = 0x7f060000;
    public static final int prefs_volume_values = 0x7f060001;
}
