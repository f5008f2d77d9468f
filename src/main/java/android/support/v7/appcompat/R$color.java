/*
 * Holds one int constant per color resource name. The int identifies the resource, and the color
 * itself is obtained by resolving the id through a resource lookup. The fields are compile-time
 * constants, copied into reading classes when those classes are compiled. Values run without gaps
 * from 2131165184 to 2131165238, one per field, so no two of the 55 names share an id.
 */
package android.support.v7.appcompat;

public final class R$color {
  public static final int C10 = 2131165227;
  
  public static final int C11 = 2131165228;
  
  /**
   * C4 is 2131165218 but C4_SemiTransparent is 2131165221, three apart, whereas C5 and C6 each sit
   * directly before their SemiTransparent entries.
   */
  public static final int C4 = 2131165218;
  
  public static final int C4_SemiTransparent = 2131165221;
  
  public static final int C5 = 2131165222;
  
  public static final int C5_SemiTransparent = 2131165223;
  
  public static final int C6 = 2131165224;
  
  public static final int C6_SemiTransparent = 2131165225;
  
  public static final int C8 = 2131165226;
  
  public static final int COLOR_FILTERBAR_FILTER_ACTIVE = 2131165219;
  
  public static final int COLOR_GRID_ITEM_PRESSED_LAYOUT = 2131165220;
  
  /**
   * CONFIG_COLOR_C1 and CONFIG_COLOR_C7 hold 2131165195 and 2131165196, while C2, C3 and C9 follow
   * at 2131165210 to 2131165212, so the number after C gives no hint of id order.
   */
  public static final int CONFIG_COLOR_C1 = 2131165195;
  
  public static final int CONFIG_COLOR_C2 = 2131165210;
  
  public static final int CONFIG_COLOR_C3 = 2131165211;
  
  public static final int CONFIG_COLOR_C7 = 2131165196;
  
  public static final int CONFIG_COLOR_C9 = 2131165212;
  
  public static final int CONFIG_COLOR_CONTRASTING_TEXT_IN_SEARCH_BAR = 2131165213;
  
  public static final int CONFIG_COLOR_CONTRASTING_TEXT_IN_VIEW = 2131165214;
  
  public static final int CONFIG_COLOR_MEDIUM_TEXT_IN_VIEW = 2131165215;
  
  public static final int CONFIG_COLOR_SPLASH_BACKGROUND = 2131165216;
  
  public static final int CONFIG_COLOR_VIEW_BACKGROUND = 2131165217;
  
  public static final int FiftyPercentBlack = 2131165232;
  
  public static final int SeventyPercentBlack = 2131165233;
  
  /**
   * White here is 2131165229 and white below is 2131165187; Java names are case-sensitive, so
   * these are two distinct fields naming two distinct resources.
   */
  public static final int White = 2131165229;
  
  public static final int abc_search_url_text_holo = 2131165234;
  
  public static final int abc_search_url_text_normal = 2131165207;
  
  public static final int abc_search_url_text_pressed = 2131165209;
  
  public static final int abc_search_url_text_selected = 2131165208;
  
  public static final int black = 2131165186;
  
  public static final int black_opaque = 2131165185;
  
  public static final int button_text_color_selector = 2131165235;
  
  public static final int casting_media_control_bg = 2131165190;
  
  public static final int common_action_bar_splitter = 2131165206;
  
  /**
   * The eight common_signin_btn_*_text_* ids run 2131165197 to 2131165204; within each set pressed
   * comes before disabled and focused by value, unlike the order of this listing.
   */
  public static final int common_signin_btn_dark_text_default = 2131165197;
  
  public static final int common_signin_btn_dark_text_disabled = 2131165199;
  
  public static final int common_signin_btn_dark_text_focused = 2131165200;
  
  public static final int common_signin_btn_dark_text_pressed = 2131165198;
  
  public static final int common_signin_btn_default_background = 2131165205;
  
  public static final int common_signin_btn_light_text_default = 2131165201;
  
  public static final int common_signin_btn_light_text_disabled = 2131165203;
  
  public static final int common_signin_btn_light_text_focused = 2131165204;
  
  public static final int common_signin_btn_light_text_pressed = 2131165202;
  
  public static final int common_signin_btn_text_dark = 2131165236;
  
  public static final int common_signin_btn_text_light = 2131165237;
  
  public static final int dark_grey = 2131165191;
  
  public static final int fullscreen_background_color = 2131165230;
  
  public static final int fullscreen_message_background_color = 2131165231;
  
  public static final int log_button_bg_color_selector = 2131165238;
  
  public static final int mr_custom_line_1 = 2131165192;
  
  public static final int mr_custom_line_2 = 2131165193;
  
  public static final int mr_custom_title = 2131165194;
  
  public static final int orange = 2131165189;
  
  public static final int orange_transparent = 2131165188;
  
  /**
   * soft_opaque holds the lowest id, 2131165184, though it is listed second to last.
   */
  public static final int soft_opaque = 2131165184;
  
  public static final int white = 2131165187;
}
