/*
 * Six int constants for menu names, 2131623936 through 2131623941, rising by one in listing order;
 * as compile-time constants they are inlined wherever read.
 */
package android.support.v7.mediarouter;

public final class R$menu {
    public static final int bar_actions = 2131623936;
    public static final int bar_actions_login = 2131623937;
    public static final int cast_player_menu = 2131623938;
    public static final int connection_error_menu = 2131623939;
    public static final int expand_collapse_menu = 2131623940;
    public static final int main_menu = 2131623941;
}
