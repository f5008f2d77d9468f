/*
 * Holds a flat table of named int constants and nothing else, so nothing here reads or computes
 * them and users only refer to them by name. Each one is a compile-time constant, so code that
 * uses it compiles the literal value into itself and must be rebuilt if a value here changes.
 */
package com.google.sample.castcompanionlibrary;

/**
 * Being final, the class cannot be subclassed to add or shadow these constants, though it still
 * has the default public constructor and no instance state.
 */
public final class DimenIds {
    /**
     * The values are all distinct and together fill the run 2131230720 to 2131230772 with no gaps,
     * so a new entry that reused one of them could not be told apart by value from the existing
     * one.
     */
    public static final int PADDING_DIM_STATUS_DIALOG = 2131230750;
    public static final int PADDING_DIM = 2131230748;
    /**
     * Unlike its neighbours in the 2131230748 to 2131230772 block, this value, 2131230726, falls
     * between mini_controller_icon_height (2131230725) and abc_config_prefDialogWidth
     * (2131230727).
     */
    public static final int PADDING_DIM_HALF = 2131230726;
    public static final int PADDING_DIM_NEGATIVE = 2131230749;
    public static final int PADDING_DIM_GRID_ITEM = 2131230751;
    public static final int PADDING_DIM_GRID_ITEM_HALF = 2131230752;
    public static final int PADDING_DIM_NONE = 2131230753;
    public static final int VIEW_BORDER_WIDTH = 2131230754;
    public static final int TITLE_ROW_HEIGHT = 2131230755;
    public static final int PADDING_SEEK_BAR_TOP_EXTRA = 2131230756;
    public static final int PADDING_SEEK_BAR_BOTTOM = 2131230757;
    public static final int GRID_GROUP_ROW_HEIGHT = 2131230758;
    public static final int SORT_ORDER_BUTTON_SIZE = 2131230759;
    public static final int BUTTON_SIZE = 2131230760;
    public static final int BUTTON_RADIUS = 2131230761;
    public static final int BUTTON_STROKE = 2131230762;
    public static final int SORT_BUTTON_RADIUS = 2131230763;
    public static final int SPLIT_BUTTON_STROKE = 2131230764;
    public static final int SIDE_BAR_MAX_WIDTH = 2131230765;
    public static final int SIDE_BAR_CHILD_INDENT = 2131230766;
    public static final int SEEKBAR_BACKGROUND_WIDTH = 2131230767;
    public static final int SEEKBAR_THUMB_WIDTH = 2131230768;
    public static final int PAGER_INDICATOR_DOT_SIZE = 2131230769;
    public static final int PAGER_INDICATOR_DOT_PADDING = 2131230770;
    public static final int PREFERENCE_WIDGET_WIDTH = 2131230771;
    public static final int PRODUCT_NAME_SPACING = 2131230772;
    /**
     * The lowercase names from here on are used exactly as written, and this entry holds the
     * lowest value in the table, 2131230720.
     */
    public static final int activity_horizontal_margin = 2131230720;
    public static final int activity_vertical_margin = 2131230721;
    public static final int mini_controller_font_size_line1 = 2131230722;
    public static final int mini_controller_font_size_line2 = 2131230723;
    public static final int mini_controller_icon_width = 2131230724;
    public static final int mini_controller_icon_height = 2131230725;
    public static final int abc_config_prefDialogWidth = 2131230727;
    public static final int abc_action_bar_stacked_tab_max_width = 2131230728;
    public static final int abc_action_bar_default_height = 2131230729;
    public static final int abc_action_bar_icon_vertical_padding = 2131230730;
    public static final int abc_action_bar_title_text_size = 2131230731;
    public static final int abc_action_bar_subtitle_text_size = 2131230732;
    public static final int abc_action_bar_subtitle_top_margin = 2131230733;
    public static final int abc_action_bar_subtitle_bottom_margin = 2131230734;
    public static final int abc_action_button_min_width = 2131230735;
    public static final int abc_action_bar_stacked_max_height = 2131230736;
    public static final int abc_action_bar_progress_bar_size = 2131230737;
    public static final int abc_panel_menu_list_width = 2131230738;
    public static final int abc_search_view_text_min_width = 2131230739;
    public static final int abc_search_view_preferred_width = 2131230740;
    public static final int abc_dropdownitem_text_padding_left = 2131230741;
    public static final int abc_dropdownitem_text_padding_right = 2131230742;
    public static final int abc_dropdownitem_icon_width = 2131230743;
    /**
     * The four dialog_fixed entries take the consecutive values 2131230744 to 2131230747, just
     * below PADDING_DIM at 2131230748.
     */
    public static final int dialog_fixed_width_major = 2131230744;
    public static final int dialog_fixed_width_minor = 2131230745;
    public static final int dialog_fixed_height_major = 2131230746;
    public static final int dialog_fixed_height_minor = 2131230747;
}
