/*
 * Gives each layout resource an int constant that code passes to inflation or setContentView to
 * build that screen, dialog, row or menu view. The 122 values run from 2130903040 to 2130903161
 * with none repeated, and none is shared with the integer IDs in R$integer, so an ID cannot be
 * confused across the two classes. Declaration order does not follow numeric order; only the value
 * reaches a lookup.
 */
package android.support.v7.appcompat;

/**
 * 布局.
 * 
 */
public final class R$layout {
    /**
     * Every field is a static final int set from a literal, so the compiler copies its value into
     * each class that reads it; a changed number here only reaches those classes after they are
     * recompiled.
     */
    public static final int abc_action_bar_title_item = 2130903046;

    public static final int abc_action_bar_view_list_nav_layout = 2130903047;

    /**
     * abc_action_bar_tab and abc_action_bar_tabbar hold the values just below
     * abc_action_bar_title_item though declared after it, so moving a line in this class alters
     * nothing at run time.
     */
    public static final int abc_action_bar_tab = 2130903044;

    public static final int abc_action_bar_tabbar = 2130903045;

    public static final int abc_action_menu_item_layout = 2130903048;

    public static final int abc_action_menu_layout = 2130903049;

    public static final int abc_action_mode_bar = 2130903050;

    public static final int abc_action_mode_close_item = 2130903051;

    public static final int abc_activity_chooser_view = 2130903052;
    /**
     * Do not derive this ID by adding one to abc_activity_chooser_view; the pair are adjacent only
     * by numbering and name separate layouts.
     */
    public static final int abc_activity_chooser_view_include = 2130903053;

    public static final int abc_activity_chooser_view_list_item = 2130903054;

    public static final int abc_expanded_menu_layout = 2130903055;

    public static final int abc_list_menu_item_checkbox = 2130903056;

    public static final int abc_list_menu_item_icon = 2130903057;
    public static final int abc_list_menu_item_layout = 2130903058;
    public static final int abc_list_menu_item_radio = 2130903059;

    public static final int abc_popup_menu_item_layout = 2130903060;
    public static final int abc_search_dropdown_item_icons_2line = 2130903061;

    public static final int abc_search_view = 2130903062;
    public static final int abc_simple_decor = 2130903063;
    public static final int abc_action_bar_decor_overlay = 2130903042;
    /**
     * abc_action_bar_decor carries the lowest value in the class, and with the include, overlay
     * and home entries fills the first four slots, although all four are declared at the end of
     * the abc_ group.
     */
    public static final int abc_action_bar_decor = 2130903040;
    public static final int abc_action_bar_decor_include = 2130903041;
    public static final int abc_action_bar_home = 2130903043;

    /**
     * actionbar_logo is one above about, which is declared below it; because each field is a
     * constant expression, any of them can serve as a case label in a switch over layout IDs.
     */
    public static final int actionbar_logo = 2130903065;
    /** 关于界面布局. */
    public static final int about = 2130903064;

    public static final int add_to_activity = 2130903066;

    public static final int add_to_fragment = 2130903067;

    public static final int autobackup_wizard = 2130903068;

    /**
     * The trailing digit belongs to the name; this class has no backup_selections field to fall
     * back on.
     */
    public static final int backup_selections2 = 2130903069;

    public static final int backup_wizard_preferences_list = 2130903070;

    // Cast界面

    /** Cast主界面. */
    public static final int cast_activity = 2130903071;
    /** Cast菜单布局. */
    public static final int cast_menu = 2130903072;

    /** 确认对话框. */
    public static final int confirmation_dialog = 2130903073;

    /** 连接丢失布局. */
    public static final int connection_lost = 2130903074;

    public static final int contacts = 2130903075;

    public static final int contacts_device = 2130903076;

    public static final int content_stream_grid = 2130903077;

    public static final int content_streams_fragment = 2130903078;

    public static final int create_container_dialog = 2130903079;

    /**
     * custom_media_route_controller_controls_dialog and custom_media_router_dialog are distinct
     * from the mr_media_route_ entries further down, so swapping one for another inflates a
     * different layout.
     */
    public static final int custom_media_route_controller_controls_dialog = 2130903080;

    public static final int custom_media_router_dialog = 2130903081;

    public static final int custom_notification = 2130903082;

    public static final int date_dialog_from_to = 2130903083;

    public static final int device_filter_row = 2130903084;

    public static final int dialog_checkbox = 2130903085;

    public static final int dialog_edit_text = 2130903086;

    public static final int dialog_fields = 2130903087;

    public static final int dialog_list = 2130903088;

    public static final int divider = 2130903089;

    public static final int dot = 2130903090;

    public static final int dot_indicator = 2130903091;

    public static final int error_dialog = 2130903092;

    public static final int eula = 2130903093;

    // 文件列表界面

    public static final int file_list_dialog = 2130903094;

    public static final int file_list_item = 2130903095;

    /** 文件内容全屏显示主界面布局. */
    public static final int fullscreen = 2130903096;

    /** 文件内容全屏显示音频界面布局. */
    public static final int fullscreen_audio = 2130903097;

    /**
     * The fullscreen_ entries, from fullscreen through fullscreen_video_fragment, hold ten
     * consecutive values in name order, so sorting this group by name and by value gives the same
     * order.
     */
    public static final int fullscreen_audio_fragment = 2130903098;

    public static final int fullscreen_audio_info = 2130903099;

    public static final int fullscreen_file = 2130903100;

    public static final int fullscreen_fragment = 2130903101;

    public static final int fullscreen_image = 2130903102;

    public static final int fullscreen_media = 2130903103;

    public static final int fullscreen_mediacontrol = 2130903104;

    public static final int fullscreen_video_fragment = 2130903105;

    public static final int grid_column = 2130903106;

    /** 网格菜单布局. */
    public static final int grid_menu = 2130903107;

    public static final int grouped_grid = 2130903108;

    public static final int grouped_grid_category = 2130903109;

    public static final int grouped_grid_fragment = 2130903110;

    public static final int help_overlay = 2130903111;

    public static final int iap = 2130903112;

    public static final int iap_product = 2130903113;

    // 登录界面

    public static final int idplogin = 2130903114;

    public static final int idpquery = 2130903115;

    public static final int js_prompt = 2130903116;

    public static final int license_view = 2130903117;

    public static final int log_record_dialog = 2130903118;

    public static final int login = 2130903119;

    /** 登录界面关于子界面布局. */
    public static final int loginmenu_about = 2130903120;

    public static final int main = 2130903121;

    public static final int messages = 2130903122;

    public static final int messages_device = 2130903123;

    /** 迷你控制器布局. */
    public static final int mini_controller = 2130903124;

    /**
     * The three mr_media_route_ IDs are consecutive from chooser dialog to list item, and each
     * names its own layout.
     */
    public static final int mr_media_route_chooser_dialog = 2130903125;

    public static final int mr_media_route_controller_dialog = 2130903126;

    public static final int mr_media_route_list_item = 2130903127;

    public static final int notification_layout = 2130903128;
    /** 离线状态对话框. */
    public static final int offline_status_dialog = 2130903129;

    public static final int offline_toast_layout = 2130903130;

    public static final int onboarding_tutorial = 2130903131;

    public static final int onboarding_tutorial_fragment = 2130903132;

    public static final int onboarding_tutorial_fragment_fixed_panels = 2130903133;

    public static final int operator = 2130903134;

    public static final int path_view_control_layout = 2130903135;

    public static final int pathview = 2130903136;

    public static final int poweredby_logo = 2130903137;

    public static final int preference_button_layout = 2130903138;

    public static final int preference_header_item = 2130903139;

    public static final int proxy_flow_login = 2130903140;

    // quota界面
    /** quota布局. */
    public static final int quota_status_dialog = 2130903141;

    /** 重试布局. */
    public static final int retry = 2130903142;

    /** 搜索栏布局. */
    public static final int search_bar_view = 2130903143;

    public static final int selection_dialog = 2130903144;
    /** 设置界面布局. */
    public static final int settings_preference = 2130903145;
    /** 共享对话框. */
    public static final int share_list_dialog = 2130903146;
    /** share列表项. */
    public static final int share_list_item = 2130903147;
    /** 侧边抽屉布局. */
    public static final int side_drawer = 2130903148;

    /**
     * side_drawer and the three side_drawer_ entries take four consecutive values, each naming a
     * whole layout of its own rather than a part of one.
     */
    public static final int side_drawer_divider = 2130903149;

    public static final int side_drawer_item = 2130903150;

    public static final int side_drawer_title = 2130903151;

    //排序界面
    /** 排序选项布局. */
    public static final int sort_options = 2130903152;

    public static final int status_cloud_view = 2130903153;

    /** 状态对话框. */
    public static final int status_dialog = 2130903154;

    public static final int status_text_layout = 2130903155;

    public static final int subscription_status_dialog = 2130903156;

    /**
     * support_simple_spinner_dropdown_item sits between the status_ entries and title_divider in
     * value, matching its place in name order.
     */
    public static final int support_simple_spinner_dropdown_item = 2130903157;

    public static final int title_divider = 2130903158;

    public static final int tracking_settings = 2130903159;

    /**
     * up_button is one below version_check, which holds the highest value here, 2130903161.
     */
    public static final int up_button = 2130903160;

    // 版本检查
    /** 版本检查布局. */
    public static final int version_check = 2130903161;
}
