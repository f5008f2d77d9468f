/*
 * Maps dimension resource names to int IDs that share the upper bits 0x7f08. The IDs run from
 * activity_horizontal_margin at 0x0000 to PRODUCT_NAME_SPACING at 0x0034. Each field holds only
 * the key; the size itself and its unit live in the resource and do not appear here. Uppercase
 * names are listed first, then lowercase ones, so neighbouring lines rarely hold neighbouring IDs.
 */
package android.support.v7.mediarouter;

/**
 * Every field is a compile-time constant that is copied into each class that reads it, so a
 * renumbered ID only reaches callers once they are compiled again.
 */
public final class R$dimen {
    public static final int BUTTON_RADIUS = 0x7f080029;
    public static final int BUTTON_SIZE = 0x7f080028;
    public static final int BUTTON_STROKE = 0x7f08002a;
    public static final int GRID_GROUP_ROW_HEIGHT = 0x7f080026;
    public static final int PADDING_DIM = 0x7f08001c;
    public static final int PADDING_DIM_GRID_ITEM = 0x7f08001f;
    public static final int PADDING_DIM_GRID_ITEM_HALF = 0x7f080020;
    /**
     * PADDING_DIM_HALF at 0x0006 lies far below PADDING_DIM at 0x001c; related names do not imply
     * nearby IDs.
     */
    public static final int PADDING_DIM_HALF = 0x7f080006;
    /**
     * The _NEGATIVE and _NONE suffixes belong to the names only; nothing in this class fixes the
     * sign or size of the dimension behind the ID.
     */
    public static final int PADDING_DIM_NEGATIVE = 0x7f08001d;
    public static final int PADDING_DIM_NONE = 0x7f080021;
    public static final int PADDING_DIM_STATUS_DIALOG = 0x7f08001e;
    public static final int PADDING_SEEK_BAR_BOTTOM = 0x7f080025;
    public static final int PADDING_SEEK_BAR_TOP_EXTRA = 0x7f080024;
    public static final int PAGER_INDICATOR_DOT_PADDING = 0x7f080032;
    public static final int PAGER_INDICATOR_DOT_SIZE = 0x7f080031;
    public static final int PREFERENCE_WIDGET_WIDTH = 0x7f080033;
    public static final int PRODUCT_NAME_SPACING = 0x7f080034;
    public static final int SEEKBAR_BACKGROUND_WIDTH = 0x7f08002f;
    public static final int SEEKBAR_THUMB_WIDTH = 0x7f080030;
    public static final int SIDE_BAR_CHILD_INDENT = 0x7f08002e;
    public static final int SIDE_BAR_MAX_WIDTH = 0x7f08002d;
    public static final int SORT_BUTTON_RADIUS = 0x7f08002b;
    public static final int SORT_ORDER_BUTTON_SIZE = 0x7f080027;
    public static final int SPLIT_BUTTON_STROKE = 0x7f08002c;
    public static final int TITLE_ROW_HEIGHT = 0x7f080023;
    public static final int VIEW_BORDER_WIDTH = 0x7f080022;
    /**
     * The abc_action_bar entries span 0x0008 to 0x0011, with abc_action_button_min_width at 0x000f
     * in the middle of that run.
     */
    public static final int abc_action_bar_default_height = 0x7f080009;
    public static final int abc_action_bar_icon_vertical_padding = 0x7f08000a;
    public static final int abc_action_bar_progress_bar_size = 0x7f080011;
    public static final int abc_action_bar_stacked_max_height = 0x7f080010;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f080008;
    public static final int abc_action_bar_subtitle_bottom_margin = 0x7f08000e;
    public static final int abc_action_bar_subtitle_text_size = 0x7f08000c;
    public static final int abc_action_bar_subtitle_top_margin = 0x7f08000d;
    public static final int abc_action_bar_title_text_size = 0x7f08000b;
    public static final int abc_action_button_min_width = 0x7f08000f;
    public static final int abc_config_prefDialogWidth = 0x7f080007;
    public static final int abc_dropdownitem_icon_width = 0x7f080017;
    public static final int abc_dropdownitem_text_padding_left = 0x7f080015;
    public static final int abc_dropdownitem_text_padding_right = 0x7f080016;
    public static final int abc_panel_menu_list_width = 0x7f080012;
    public static final int abc_search_view_preferred_width = 0x7f080014;
    public static final int abc_search_view_text_min_width = 0x7f080013;
    /**
     * activity_horizontal_margin holds the lowest ID, 0x7f080000, and activity_vertical_margin
     * follows at 0x0001.
     */
    public static final int activity_horizontal_margin = 0x7f080000;
    public static final int activity_vertical_margin = 0x7f080001;
    public static final int dialog_fixed_height_major = 0x7f08001a;
    public static final int dialog_fixed_height_minor = 0x7f08001b;
    public static final int dialog_fixed_width_major = 0x7f080018;
    public static final int dialog_fixed_width_minor = 0x7f080019;
    /**
     * The four mini_controller entries take 0x0002 to 0x0005. Numerically icon_width (0x0004)
     * precedes icon_height (0x0005), although the listing shows height first.
     */
    public static final int mini_controller_font_size_line1 = 0x7f080002;
    public static final int mini_controller_font_size_line2 = 0x7f080003;
    public static final int mini_controller_icon_height = 0x7f080005;
    public static final int mini_controller_icon_width = 0x7f080004;
}
