package com.google.sample.castcompanionlibrary;

/**
 * Helper class which defines symbolic names for the menu IDs.
 */
public final class MenuIds {

    // R.menu.bar_actions
    public static final int bar_actions = 0x7f0e0000;
    // R.menu.bar_actions_login
    public static final int bar_actions_login = 0x7f0e0001;
    // R.menu.cast_player_menu
    public static final int cast_player_menu;
    // R.menu.connection_error_menu
    public static final int connection_error_menu = 0x7f0e0003;
    // R.menu.expand_collapse_menu
    public static final int expand_collapse_menu = 0x7f0e0004;
    // R.menu.main_menu
    public static final int main_menu = 0x7f0e0005;

    // Assigned at class initialization, so this is not a compile-time constant.
    static {
        // Assigning cast_player_menu here keeps it out of compile-time constant folding, so it
        // cannot serve as a switch case label. Menu IDs use type byte 0x0e, and 0x7f0e0002 is
        // entry 2, between bar_actions_login (1) and connection_error_menu (3). The value must
        // match R.menu.cast_player_menu.
        cast_player_menu = 0x7f0e0002;
    }
}
