/*
 * Maps each layout name to a fixed int so code can pass a layout by name; the class holds nothing
 * but these final values and has no methods. The values cover every number from 0x7f030000 to
 * 0x7f030079 exactly once and rise by one in declaration order. Most fields are compile-time
 * constants, which the compiler copies into every class that reads them, so changing one means
 * recompiling those readers. Four fields are set in the static block below instead. Readers fetch
 * those four at run time, and the first such read runs that block.
 */
package com.google.sample.castcompanionlibrary;

/**
 * Helper class which defines symbolic names for the layout IDs.
 */
public final class LayoutIds {

    // R.layout.abc_action_bar_decor
    public static final int abc_action_bar_decor = 0x7f030000;
    // R.layout.abc_action_bar_decor_include
    public static final int abc_action_bar_decor_include = 0x7f030001;
    // R.layout.abc_action_bar_decor_overlay
    public static final int abc_action_bar_decor_overlay = 0x7f030002;
    // R.layout.abc_action_bar_home
    public static final int abc_action_bar_home = 0x7f030003;
    // R.layout.abc_action_bar_tab
    public static final int abc_action_bar_tab = 0x7f030004;
    // R.layout.abc_action_bar_tabbar
    public static final int abc_action_bar_tabbar = 0x7f030005;
    // R.layout.abc_action_bar_title_item
    public static final int abc_action_bar_title_item = 0x7f030006;
    // R.layout.abc_action_bar_view_list_nav_layout
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030007;
    // R.layout.abc_action_menu_item_layout
    public static final int abc_action_menu_item_layout = 0x7f030008;
    // R.layout.abc_action_menu_layout
    public static final int abc_action_menu_layout = 0x7f030009;
    // R.layout.abc_action_mode_bar
    public static final int abc_action_mode_bar = 0x7f03000a;
    // R.layout.abc_action_mode_close_item
    public static final int abc_action_mode_close_item = 0x7f03000b;
    // R.layout.abc_activity_chooser_view
    public static final int abc_activity_chooser_view = 0x7f03000c;
    // R.layout.abc_activity_chooser_view_include
    public static final int abc_activity_chooser_view_include = 0x7f03000d;
    // R.layout.abc_activity_chooser_view_list_item
    public static final int abc_activity_chooser_view_list_item = 0x7f03000e;
    // R.layout.abc_expanded_menu_layout
    public static final int abc_expanded_menu_layout = 0x7f03000f;
    // R.layout.abc_list_menu_item_checkbox
    public static final int abc_list_menu_item_checkbox = 0x7f030010;
    // R.layout.abc_list_menu_item_icon
    public static final int abc_list_menu_item_icon = 0x7f030011;
    // R.layout.abc_list_menu_item_layout
    public static final int abc_list_menu_item_layout = 0x7f030012;
    // R.layout.abc_list_menu_item_radio
    public static final int abc_list_menu_item_radio = 0x7f030013;
    // R.layout.abc_popup_menu_item_layout
    public static final int abc_popup_menu_item_layout = 0x7f030014;
    // R.layout.abc_search_dropdown_item_icons_2line
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030015;
    // R.layout.abc_search_view
    public static final int abc_search_view = 0x7f030016;
    // R.layout.abc_simple_decor
    public static final int abc_simple_decor = 0x7f030017;
    // R.layout.about
    public static final int about = 0x7f030018;
    // R.layout.actionbar_logo
    public static final int actionbar_logo = 0x7f030019;
    // R.layout.add_to_activity
    public static final int add_to_activity = 0x7f03001a;
    // R.layout.add_to_fragment
    public static final int add_to_fragment = 0x7f03001b;
    // R.layout.autobackup_wizard
    public static final int autobackup_wizard = 0x7f03001c;
    // R.layout.backup_selections2
    public static final int backup_selections2 = 0x7f03001d;
    // R.layout.backup_wizard_preferences_list
    public static final int backup_wizard_preferences_list = 0x7f03001e;
    // R.layout.cast_activity
    public static final int cast_activity;
    // R.layout.cast_menu
    public static final int cast_menu = 0x7f030020;
    // R.layout.confirmation_dialog
    public static final int confirmation_dialog = 0x7f030021;
    // R.layout.connection_lost
    public static final int connection_lost = 0x7f030022;
    // R.layout.contacts
    public static final int contacts = 0x7f030023;
    // R.layout.contacts_device
    public static final int contacts_device = 0x7f030024;
    // R.layout.content_stream_grid
    public static final int content_stream_grid = 0x7f030025;
    // R.layout.content_streams_fragment
    public static final int content_streams_fragment = 0x7f030026;
    // R.layout.create_container_dialog
    public static final int create_container_dialog = 0x7f030027;
    // R.layout.custom_media_route_controller_controls_dialog
    public static final int custom_media_route_controller_controls_dialog;
    // R.layout.custom_media_router_dialog
    public static final int custom_media_router_dialog = 0x7f030029;
    // R.layout.custom_notification
    public static final int custom_notification;
    // R.layout.date_dialog_from_to
    public static final int date_dialog_from_to = 0x7f03002b;
    // R.layout.device_filter_row
    public static final int device_filter_row = 0x7f03002c;
    // R.layout.dialog_checkbox
    public static final int dialog_checkbox = 0x7f03002d;
    // R.layout.dialog_edit_text
    public static final int dialog_edit_text = 0x7f03002e;
    // R.layout.dialog_fields
    public static final int dialog_fields = 0x7f03002f;
    // R.layout.dialog_list
    public static final int dialog_list = 0x7f030030;
    // R.layout.divider
    public static final int divider = 0x7f030031;
    // R.layout.dot
    public static final int dot = 0x7f030032;
    // R.layout.dot_indicator
    public static final int dot_indicator = 0x7f030033;
    // R.layout.error_dialog
    public static final int error_dialog = 0x7f030034;
    // R.layout.eula
    public static final int eula = 0x7f030035;
    // R.layout.file_list_dialog
    public static final int file_list_dialog = 0x7f030036;
    // R.layout.file_list_item
    public static final int file_list_item = 0x7f030037;
    // R.layout.fullscreen
    public static final int fullscreen = 0x7f030038;
    // R.layout.fullscreen_audio
    public static final int fullscreen_audio = 0x7f030039;
    // R.layout.fullscreen_audio_fragment
    public static final int fullscreen_audio_fragment = 0x7f03003a;
    // R.layout.fullscreen_audio_info
    public static final int fullscreen_audio_info = 0x7f03003b;
    // R.layout.fullscreen_file
    public static final int fullscreen_file = 0x7f03003c;
    // R.layout.fullscreen_fragment
    public static final int fullscreen_fragment = 0x7f03003d;
    // R.layout.fullscreen_image
    public static final int fullscreen_image = 0x7f03003e;
    // R.layout.fullscreen_media
    public static final int fullscreen_media = 0x7f03003f;
    // R.layout.fullscreen_mediacontrol
    public static final int fullscreen_mediacontrol = 0x7f030040;
    // R.layout.fullscreen_video_fragment
    public static final int fullscreen_video_fragment = 0x7f030041;
    // R.layout.grid_column
    public static final int grid_column = 0x7f030042;
    // R.layout.grid_menu
    public static final int grid_menu = 0x7f030043;
    // R.layout.grouped_grid
    public static final int grouped_grid = 0x7f030044;
    // R.layout.grouped_grid_category
    public static final int grouped_grid_category = 0x7f030045;
    // R.layout.grouped_grid_fragment
    public static final int grouped_grid_fragment = 0x7f030046;
    // R.layout.help_overlay
    public static final int help_overlay = 0x7f030047;
    // R.layout.iap
    public static final int iap = 0x7f030048;
    // R.layout.iap_product
    public static final int iap_product = 0x7f030049;
    // R.layout.idplogin
    public static final int idplogin = 0x7f03004a;
    // R.layout.idpquery
    public static final int idpquery = 0x7f03004b;
    // R.layout.js_prompt
    public static final int js_prompt = 0x7f03004c;
    // R.layout.license_view
    public static final int license_view = 0x7f03004d;
    // R.layout.log_record_dialog
    public static final int log_record_dialog = 0x7f03004e;
    // R.layout.login
    public static final int login = 0x7f03004f;
    // R.layout.loginmenu_about
    public static final int loginmenu_about = 0x7f030050;
    // R.layout.main
    public static final int main = 0x7f030051;
    // R.layout.messages
    public static final int messages = 0x7f030052;
    // R.layout.messages_device
    public static final int messages_device = 0x7f030053;
    // R.layout.mini_controller
    public static final int mini_controller;
    // R.layout.mr_media_route_chooser_dialog
    public static final int mr_media_route_chooser_dialog = 0x7f030055;
    // R.layout.mr_media_route_controller_dialog
    public static final int mr_media_route_controller_dialog = 0x7f030056;
    // R.layout.mr_media_route_list_item
    public static final int mr_media_route_list_item = 0x7f030057;
    // R.layout.notification_layout
    public static final int notification_layout = 0x7f030058;
    // R.layout.offline_status_dialog
    public static final int offline_status_dialog = 0x7f030059;
    // R.layout.offline_toast_layout
    public static final int offline_toast_layout = 0x7f03005a;
    // R.layout.onboarding_tutorial
    public static final int onboarding_tutorial = 0x7f03005b;
    // R.layout.onboarding_tutorial_fragment
    public static final int onboarding_tutorial_fragment = 0x7f03005c;
    // R.layout.onboarding_tutorial_fragment_fixed_panels
    public static final int onboarding_tutorial_fragment_fixed_panels = 0x7f03005d;
    // R.layout.operator
    public static final int operator = 0x7f03005e;
    // R.layout.path_view_control_layout
    public static final int path_view_control_layout = 0x7f03005f;
    // R.layout.pathview
    public static final int pathview = 0x7f030060;
    // R.layout.poweredby_logo
    public static final int poweredby_logo = 0x7f030061;
    // R.layout.preference_button_layout
    public static final int preference_button_layout = 0x7f030062;
    // R.layout.preference_header_item
    public static final int preference_header_item = 0x7f030063;
    // R.layout.proxy_flow_login
    public static final int proxy_flow_login = 0x7f030064;
    // R.layout.quota_status_dialog
    public static final int quota_status_dialog = 0x7f030065;
    // R.layout.retry
    public static final int retry = 0x7f030066;
    // R.layout.search_bar_view
    public static final int search_bar_view = 0x7f030067;
    // R.layout.selection_dialog
    public static final int selection_dialog = 0x7f030068;
    // R.layout.settings_preference
    public static final int settings_preference = 0x7f030069;
    // R.layout.share_list_dialog
    public static final int share_list_dialog = 0x7f03006a;
    // R.layout.share_list_item
    public static final int share_list_item = 0x7f03006b;
    // R.layout.side_drawer
    public static final int side_drawer = 0x7f03006c;
    // R.layout.side_drawer_divider
    public static final int side_drawer_divider = 0x7f03006d;
    // R.layout.side_drawer_item
    public static final int side_drawer_item = 0x7f03006e;
    // R.layout.side_drawer_title
    public static final int side_drawer_title = 0x7f03006f;
    // R.layout.sort_options
    public static final int sort_options = 0x7f030070;
    // R.layout.status_cloud_view
    public static final int status_cloud_view = 0x7f030071;
    // R.layout.status_dialog
    public static final int status_dialog = 0x7f030072;
    // R.layout.status_text_layout
    public static final int status_text_layout = 0x7f030073;
    // R.layout.subscription_status_dialog
    public static final int subscription_status_dialog = 0x7f030074;
    // R.layout.support_simple_spinner_dropdown_item
    public static final int support_simple_spinner_dropdown_item = 0x7f030075;
    // R.layout.title_divider
    public static final int title_divider = 0x7f030076;
    // R.layout.tracking_settings
    public static final int tracking_settings = 0x7f030077;
    // R.layout.up_button
    public static final int up_button = 0x7f030078;
    // R.layout.version_check
    public static final int version_check = 0x7f030079;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // cast_activity takes 0x7f03001f, the one value between backup_wizard_preferences_list
        // (0x7f03001e) and cast_menu (0x7f030020), which keeps the run unbroken. Because the field
        // is a blank final, Java needs exactly one assignment to it in a static initializer:
        // removing this line or adding a second one stops compilation. The field is not a constant
        // variable, so an expression such as case LayoutIds.cast_activity: does not compile. Code
        // that picks a layout by this ID has to compare it with == in an if chain.
        cast_activity = 0x7f03001f;
        // custom_media_route_controller_controls_dialog gets 0x7f030028, between
        // create_container_dialog (0x7f030027) and custom_media_router_dialog (0x7f030029). Unlike
        // the constant fields, reading it from another class is a field access at run time. That
        // access first triggers initialization of LayoutIds if it has not yet happened, so the
        // value seen is the one set here. It also cannot serve as an annotation element value,
        // since those must be constant expressions.
        custom_media_route_controller_controls_dialog = 0x7f030028;
        // custom_notification gets 0x7f03002a, between custom_media_router_dialog (0x7f030029) and
        // date_dialog_from_to (0x7f03002b). The four assignments in this block do not read one
        // another, so their order inside the block does not matter. What matters is that each of
        // the four blank finals is assigned once here; the compiler checks that for each one
        // separately.
        custom_notification = 0x7f03002a;
        // mini_controller gets 0x7f030054, between messages_device (0x7f030053) and
        // mr_media_route_chooser_dialog (0x7f030055). Changing this number needs only LayoutIds
        // recompiled, because readers fetch it at run time. A change to any initialized constant
        // above is not seen by classes compiled against the old value until they too are rebuilt.
        mini_controller = 0x7f030054;
    }
}
