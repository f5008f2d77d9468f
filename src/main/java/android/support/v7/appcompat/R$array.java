/*
 * Two int ids, 2131099648 and 2131099649, each naming one array resource.
 */
package android.support.v7.appcompat;

public final class R$array {
  public static final int prefs_volume_names = 2131099648;
  
  public static final int prefs_volume_values = 2131099649;
}
