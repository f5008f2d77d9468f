package android.support.v7.appcompat;

/**
 * 菜单.
 * 
 */
public final class R$menu {
    /** 顶栏菜单. */
    public static final int bar_actions = 2131623936;
    /** 顶栏登录菜单. */
    public static final int bar_actions_login = 2131623937;
    /** cast播放器菜单. */
    public static final int cast_player_menu = 2131623938;

    /** 连接错误菜单. */
    public static final int connection_error_menu = 2131623939;

    // Menu
    /** 展开/折叠菜单. */
    public static final int expand_collapse_menu = 2131623940;
    /** 主菜单. */
    public static final int main_menu = 2131623941;
}
