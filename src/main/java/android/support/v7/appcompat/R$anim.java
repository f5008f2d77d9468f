/*
 * Holds one int constant per animation name, to be passed as a resource id wherever an animation
 * is loaded by id. Each field is a static final int with a literal initializer, so it is a
 * compile-time constant: every class that reads it embeds the number when that class is compiled,
 * and keeps the old number until it is compiled again. The same property lets these fields serve
 * as case labels in a switch.
 */
package android.support.v7.appcompat;

public final class R$anim {
  /**
   * Values climb by one from this field's 2130968576 to title_out_anim's 2130968610, giving 35 ids
   * in the same order as the names, so no two animation names here share an id.
   */
  public static final int abc_fade_in = 2130968576;
  
  public static final int abc_fade_out = 2130968577;
  
  public static final int abc_slide_in_bottom = 2130968578;
  
  public static final int abc_slide_in_top = 2130968579;
  
  public static final int abc_slide_out_bottom = 2130968580;
  
  public static final int abc_slide_out_top = 2130968581;
  
  public static final int actions_in_anim = 2130968582;
  
  public static final int actions_out_anim = 2130968583;
  
  public static final int fragment_in_anim = 2130968584;
  
  public static final int fragment_out_anim = 2130968585;
  
  public static final int fragment_pop_in_anim = 2130968586;
  
  public static final int fragment_pop_out_anim = 2130968587;
  
  public static final int fragment_reset_in_anim = 2130968588;
  
  public static final int fragment_reset_out_anim = 2130968589;
  
  public static final int fullscreen_actions_in_anim = 2130968590;
  
  public static final int fullscreen_actions_out_anim = 2130968591;
  
  public static final int grid_anim = 2130968592;
  
  public static final int grid_delete_anim = 2130968593;
  
  public static final int grid_item_anim = 2130968594;
  
  public static final int grid_item_anim_fade = 2130968595;
  
  public static final int grid_menu_close_anim = 2130968596;
  
  public static final int grid_menu_open_anim = 2130968597;
  
  public static final int gridview_in_anim = 2130968598;
  
  public static final int icon_blink_anim = 2130968599;
  
  public static final int indicator_dot_anim = 2130968600;
  
  public static final int indicator_dot_in_anim = 2130968601;
  
  public static final int search_in_anim = 2130968602;
  
  public static final int search_out_anim = 2130968603;
  
  public static final int sidebar_close_anim = 2130968604;
  
  public static final int sidebar_open_anim = 2130968605;
  
  public static final int skip_button_in_anim = 2130968606;
  
  public static final int status_dialog_anim = 2130968607;
  
  public static final int status_text_animation = 2130968608;
  
  public static final int title_in_anim = 2130968609;
  
  public static final int title_out_anim = 2130968610;
}
