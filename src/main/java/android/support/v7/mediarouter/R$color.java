/*
 * Maps color resource names to int IDs that share the upper bits 0x7f07. The IDs run from
 * soft_opaque at 0x0000 to log_button_bg_color_selector at 0x0036. Each field holds only the key
 * to a color resource, not the color itself. Uppercase names are listed before lowercase ones, so
 * the listing bears no relation to the numbers.
 */
package android.support.v7.mediarouter;

public final class R$color {
    /**
     * C10 and C11 are listed ahead of C4 because the order compares characters, not the numbers
     * inside names. Their IDs, 0x002b and 0x002c, come right after C8 at 0x002a.
     */
    public static final int C10 = 0x7f07002b;
    public static final int C11 = 0x7f07002c;
    public static final int C4 = 0x7f070022;
    public static final int C4_SemiTransparent = 0x7f070025;
    public static final int C5 = 0x7f070026;
    public static final int C5_SemiTransparent = 0x7f070027;
    public static final int C6 = 0x7f070028;
    public static final int C6_SemiTransparent = 0x7f070029;
    public static final int C8 = 0x7f07002a;
    public static final int COLOR_FILTERBAR_FILTER_ACTIVE = 0x7f070023;
    public static final int COLOR_GRID_ITEM_PRESSED_LAYOUT = 0x7f070024;
    /**
     * The CONFIG_COLOR_ entries are split into two runs, 0x000b to 0x000c and 0x001a to 0x0021,
     * with the common_signin_btn entries between them.
     */
    public static final int CONFIG_COLOR_C1 = 0x7f07000b;
    public static final int CONFIG_COLOR_C2 = 0x7f07001a;
    public static final int CONFIG_COLOR_C3 = 0x7f07001b;
    public static final int CONFIG_COLOR_C7 = 0x7f07000c;
    public static final int CONFIG_COLOR_C9 = 0x7f07001c;
    public static final int CONFIG_COLOR_CONTRASTING_TEXT_IN_SEARCH_BAR = 0x7f07001d;
    public static final int CONFIG_COLOR_CONTRASTING_TEXT_IN_VIEW = 0x7f07001e;
    public static final int CONFIG_COLOR_MEDIUM_TEXT_IN_VIEW = 0x7f07001f;
    public static final int CONFIG_COLOR_SPLASH_BACKGROUND = 0x7f070020;
    public static final int CONFIG_COLOR_VIEW_BACKGROUND = 0x7f070021;
    public static final int FiftyPercentBlack = 0x7f070030;
    public static final int SeventyPercentBlack = 0x7f070031;
    /**
     * White (0x002d) and white (0x0003) are distinct fields with distinct IDs, since Java names
     * are case-sensitive. Writing one for the other compiles fine but picks a different resource.
     */
    public static final int White = 0x7f07002d;
    /**
     * abc_search_url_text_holo sits at 0x0032, well apart from its normal, selected and pressed
     * siblings at 0x0017 to 0x0019.
     */
    public static final int abc_search_url_text_holo = 0x7f070032;
    public static final int abc_search_url_text_normal = 0x7f070017;
    public static final int abc_search_url_text_pressed = 0x7f070019;
    public static final int abc_search_url_text_selected = 0x7f070018;
    /**
     * black (0x0002) and black_opaque (0x0001) are separate entries; neither ID can stand in for
     * the other.
     */
    public static final int black = 0x7f070002;
    public static final int black_opaque = 0x7f070001;
    public static final int button_text_color_selector = 0x7f070033;
    public static final int casting_media_control_bg = 0x7f070006;
    public static final int common_action_bar_splitter = 0x7f070016;
    public static final int common_signin_btn_dark_text_default = 0x7f07000d;
    public static final int common_signin_btn_dark_text_disabled = 0x7f07000f;
    public static final int common_signin_btn_dark_text_focused = 0x7f070010;
    public static final int common_signin_btn_dark_text_pressed = 0x7f07000e;
    public static final int common_signin_btn_default_background = 0x7f070015;
    public static final int common_signin_btn_light_text_default = 0x7f070011;
    public static final int common_signin_btn_light_text_disabled = 0x7f070013;
    public static final int common_signin_btn_light_text_focused = 0x7f070014;
    public static final int common_signin_btn_light_text_pressed = 0x7f070012;
    public static final int common_signin_btn_text_dark = 0x7f070034;
    public static final int common_signin_btn_text_light = 0x7f070035;
    public static final int dark_grey = 0x7f070007;
    public static final int fullscreen_background_color = 0x7f07002e;
    public static final int fullscreen_message_background_color = 0x7f07002f;
    public static final int log_button_bg_color_selector = 0x7f070036;
    public static final int mr_custom_line_1 = 0x7f070008;
    public static final int mr_custom_line_2 = 0x7f070009;
    public static final int mr_custom_title = 0x7f07000a;
    public static final int orange = 0x7f070005;
    public static final int orange_transparent = 0x7f070004;
    public static final int soft_opaque = 0x7f070000;
    public static final int white = 0x7f070003;
}
