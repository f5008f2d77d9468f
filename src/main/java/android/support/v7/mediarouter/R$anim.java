/*
 * Maps each animation resource name to an int ID, so code can name an animation by field instead
 * of by raw number. Every ID shares the upper bits 0x7f04. Unlike most holders in this package,
 * the IDs follow the listing order, from 0x0000 for abc_fade_in to 0x0022 for title_out_anim, with
 * no gaps. Each field is a constant expression, so the compiler copies its value into every class
 * that reads it. A changed number here only reaches those callers once they are compiled again.
 */
package android.support.v7.mediarouter;

public final class R$anim {
    public static final int abc_fade_in = 0x7f040000;
    public static final int abc_fade_out = 0x7f040001;
    public static final int abc_slide_in_bottom = 0x7f040002;
    public static final int abc_slide_in_top = 0x7f040003;
    public static final int abc_slide_out_bottom = 0x7f040004;
    public static final int abc_slide_out_top = 0x7f040005;
    /**
     * actions_in_anim at 0x0006 is the first ID after the six abc_ entries, which take 0x0000 to
     * 0x0005.
     */
    public static final int actions_in_anim = 0x7f040006;
    public static final int actions_out_anim = 0x7f040007;
    public static final int fragment_in_anim = 0x7f040008;
    public static final int fragment_out_anim = 0x7f040009;
    public static final int fragment_pop_in_anim = 0x7f04000a;
    public static final int fragment_pop_out_anim = 0x7f04000b;
    public static final int fragment_reset_in_anim = 0x7f04000c;
    public static final int fragment_reset_out_anim = 0x7f04000d;
    public static final int fullscreen_actions_in_anim = 0x7f04000e;
    public static final int fullscreen_actions_out_anim = 0x7f04000f;
    /**
     * The six grid entries take the unbroken run 0x0010 to 0x0015.
     */
    public static final int grid_anim = 0x7f040010;
    public static final int grid_delete_anim = 0x7f040011;
    public static final int grid_item_anim = 0x7f040012;
    public static final int grid_item_anim_fade = 0x7f040013;
    public static final int grid_menu_close_anim = 0x7f040014;
    public static final int grid_menu_open_anim = 0x7f040015;
    public static final int gridview_in_anim = 0x7f040016;
    public static final int icon_blink_anim = 0x7f040017;
    public static final int indicator_dot_anim = 0x7f040018;
    public static final int indicator_dot_in_anim = 0x7f040019;
    public static final int search_in_anim = 0x7f04001a;
    public static final int search_out_anim = 0x7f04001b;
    public static final int sidebar_close_anim = 0x7f04001c;
    public static final int sidebar_open_anim = 0x7f04001d;
    public static final int skip_button_in_anim = 0x7f04001e;
    public static final int status_dialog_anim = 0x7f04001f;
    public static final int status_text_animation = 0x7f040020;
    public static final int title_in_anim = 0x7f040021;
    public static final int title_out_anim = 0x7f040022;
}
