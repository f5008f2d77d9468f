/*
 * Maps each style and theme name to a fixed int; like the layout table, it is only final values
 * and no methods. All values fall between 0x7f0a0000 and 0x7f0a00ca, but declaration order follows
 * grouping and names, not value, so a neighbour's number says little about an entry's own. Related
 * variants, such as a widget and its Light form, mostly sit on adjacent numbers. Every field
 * except CastDialog is a compile-time constant copied into the classes that read it; CastDialog is
 * set by the static block and read at run time.
 */
package com.google.sample.castcompanionlibrary;

/**
 * Helper class which defines symbolic names for the style IDs.
 */
public final class StyleIds {

    // R.style.AppBaseTheme
    public static final int AppBaseTheme = 0x7f0a0000;
    // R.style.AppTheme
    public static final int AppTheme = 0x7f0a0001;
    // R.style.CastDialog
    public static final int CastDialog;
    // R.style.CastDialogWindowTitle
    public static final int CastDialogWindowTitle = 0x7f0a0003;
    // R.style.Theme_MediaRouter
    public static final int Theme_MediaRouter = 0x7f0a0006;
    // R.style.Theme_MediaRouter_Light
    public static final int Theme_MediaRouter_Light = 0x7f0a0007;
    // R.style.Widget_MediaRouter_MediaRouteButton
    public static final int Widget_MediaRouter_MediaRouteButton = 0x7f0a0004;
    // R.style.Widget_MediaRouter_Light_MediaRouteButton
    public static final int Widget_MediaRouter_Light_MediaRouteButton = 0x7f0a0005;

    /**
     * Declaration order here does not follow value order: the Subtitle entries (0x7f0a000e,
     * 0x7f0a0010) precede the Title entries (0x7f0a000d, 0x7f0a000f) though their values are
     * higher. Neither position nor a neighbour's value tells what number a new entry should take.
     */
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7f0a000e;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7f0a0010;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f0a000d;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7f0a000f;
    /**
     * The four ActionMode text appearances take the run 0x7f0a0025 to 0x7f0a0028 as Title,
     * Subtitle, Title_Inverse, Subtitle_Inverse, the same order the ActionBar four above use over
     * 0x7f0a000d to 0x7f0a0010.
     */
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7f0a0026;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 0x7f0a0028;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7f0a0025;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 0x7f0a0027;
    /**
     * Theme_AppCompat starts the run 0x7f0a007f to 0x7f0a0085. Two members of that run,
     * Theme_AppCompat_Light (0x7f0a0080) and Theme_AppCompat_Light_DialogWhenLarge (0x7f0a0083),
     * are declared in later groups.
     */
    public static final int Theme_AppCompat = 0x7f0a007f;
    /**
     * Its value is one above Theme_AppCompat_Base_CompactMenu (0x7f0a008b), which is declared
     * further down.
     */
    public static final int Theme_AppCompat_Base_CompactMenu_Dialog = 0x7f0a008c;
    public static final int Theme_AppCompat_CompactMenu = 0x7f0a0084;
    public static final int Theme_AppCompat_CompactMenu_Dialog = 0x7f0a0085;
    public static final int Theme_AppCompat_DialogWhenLarge = 0x7f0a0082;
    public static final int Theme_AppCompat_Light_DarkActionBar = 0x7f0a0081;

    /**
     * TextAppearance_AppCompat_Widget_ActionBar_Menu (0x7f0a0022) falls between
     * Widget_AppCompat_Light_ActionBar_TabText_Inverse (0x7f0a0021) and
     * Widget_AppCompat_ActionMode (0x7f0a0023). Text appearances and widget styles therefore share
     * one numbering rather than having separate runs.
     */
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7f0a0022;
    public static final int Theme_AppCompat_Light = 0x7f0a0080;
    /**
     * The Theme_Base family spans 0x7f0a0086 to 0x7f0a008a: Theme_Base, Theme_Base_Light, then
     * Theme_Base_AppCompat, Theme_Base_AppCompat_Light and
     * Theme_Base_AppCompat_Light_DarkActionBar.
     */
    public static final int Theme_Base_AppCompat = 0x7f0a0088;
    /**
     * Under the Theme_Base_AppCompat prefix, values 0x7f0a008d to 0x7f0a0092 go DialogWhenLarge,
     * Light_DialogWhenLarge, Dialog_FixedSize, Dialog_Light_FixedSize, DialogWhenLarge_Base,
     * Light_DialogWhenLarge_Base.
     */
    public static final int Theme_Base_AppCompat_Dialog_FixedSize = 0x7f0a008f;
    public static final int Theme_Base_AppCompat_Light = 0x7f0a0089;

    /**
     * From here to the end of the group the entries are sorted by name, not by value. For example,
     * Base_SearchResult_Subtitle (0x7f0a0077) precedes Base_SearchResult_Title (0x7f0a0076). A new
     * entry placed by name needs its number checked against the whole class, not against the lines
     * around it.
     */
    public static final int TextAppearance_AppCompat_Base_CompactMenu_Dialog = 0x7f0a006b;
    public static final int TextAppearance_AppCompat_Base_SearchResult = 0x7f0a0075;
    public static final int TextAppearance_AppCompat_Base_SearchResult_Subtitle = 0x7f0a0077;
    public static final int TextAppearance_AppCompat_Base_SearchResult_Title = 0x7f0a0076;
    /**
     * The Base PopupMenu sizes take 0x7f0a0071 and 0x7f0a0072, and their Light forms take
     * 0x7f0a0073 and 0x7f0a0074. The non-Base versions sit far lower, at 0x7f0a0036 to 0x7f0a0039.
     */
    public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Large = 0x7f0a0071;
    public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Small = 0x7f0a0072;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult = 0x7f0a0078;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Subtitle = 0x7f0a007a;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Title = 0x7f0a0079;
    public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Large = 0x7f0a0073;
    public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Small = 0x7f0a0074;
    /**
     * The SearchResult text appearances fill 0x7f0a003a to 0x7f0a003d as Title, Subtitle, Light
     * Title, Light Subtitle. In each pair the Title value is one below the Subtitle value, even
     * though Subtitle is declared first.
     */
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 0x7f0a003d;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 0x7f0a003c;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7f0a0038;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7f0a0039;
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 0x7f0a003b;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 0x7f0a003a;
    /**
     * The Base widget text appearances repeat the layout of the non-Base ones. ActionMode Title,
     * Subtitle, Title_Inverse and Subtitle_Inverse sit on 0x7f0a0058 to 0x7f0a005b, Menu on
     * 0x7f0a005c, then the ActionBar four on 0x7f0a005d to 0x7f0a0060.
     */
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Menu = 0x7f0a005c;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle = 0x7f0a005e;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle_Inverse = 0x7f0a0060;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title = 0x7f0a005d;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title_Inverse = 0x7f0a005f;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle = 0x7f0a0059;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle_Inverse = 0x7f0a005b;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title = 0x7f0a0058;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title_Inverse = 0x7f0a005a;
    /**
     * Base_DropDownItem (0x7f0a0069) and the plain DropDownItem below (0x7f0a0029) differ by 0x40,
     * while the PopupMenu pairs differ by 0x3b. Base and non-Base forms of one name are therefore
     * not at a fixed offset.
     */
    public static final int TextAppearance_AppCompat_Widget_Base_DropDownItem = 0x7f0a0069;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 0x7f0a0029;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7f0a0036;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7f0a0037;
    public static final int TextAppearance_Widget_AppCompat_Base_ExpandedMenu_Item = 0x7f0a006a;
    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7f0a0030;
    public static final int Theme_AppCompat_Base_CompactMenu = 0x7f0a008b;
    public static final int Theme_AppCompat_Light_DialogWhenLarge = 0x7f0a0083;
    public static final int Theme_Base = 0x7f0a0086;
    public static final int Theme_Base_AppCompat_DialogWhenLarge = 0x7f0a008d;
    public static final int Theme_Base_AppCompat_DialogWhenLarge_Base = 0x7f0a0091;
    public static final int Theme_Base_AppCompat_Dialog_Light_FixedSize = 0x7f0a0090;
    public static final int Theme_Base_AppCompat_Light_DarkActionBar = 0x7f0a008a;
    public static final int Theme_Base_AppCompat_Light_DialogWhenLarge = 0x7f0a008e;
    public static final int Theme_Base_AppCompat_Light_DialogWhenLarge_Base = 0x7f0a0092;
    public static final int Theme_Base_Light = 0x7f0a0087;
    /**
     * The ActionBar styles interleave plain and Light: ActionBar 0x7f0a0008, Light_ActionBar
     * 0x7f0a0009, ActionBar_Solid 0x7f0a000a, Light_ActionBar_Solid 0x7f0a000b,
     * Light_ActionBar_Solid_Inverse 0x7f0a000c.
     */
    public static final int Widget_AppCompat_ActionBar = 0x7f0a0008;
    public static final int Widget_AppCompat_ActionBar_Solid = 0x7f0a000a;
    public static final int Widget_AppCompat_ActionBar_TabBar = 0x7f0a0019;
    public static final int Widget_AppCompat_ActionBar_TabText = 0x7f0a001f;
    public static final int Widget_AppCompat_ActionBar_TabView = 0x7f0a001c;
    /**
     * ActionButton, CloseMode and Overflow each take one value, with the Light form on the next.
     * The pairs are 0x7f0a0013 and 0x7f0a0014, 0x7f0a0015 and 0x7f0a0016, 0x7f0a0017 and
     * 0x7f0a0018.
     */
    public static final int Widget_AppCompat_ActionButton = 0x7f0a0013;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 0x7f0a0015;
    public static final int Widget_AppCompat_ActionButton_Overflow = 0x7f0a0017;
    public static final int Widget_AppCompat_ActionMode = 0x7f0a0023;
    public static final int Widget_AppCompat_ActivityChooserView = 0x7f0a0040;
    public static final int Widget_AppCompat_AutoCompleteTextView = 0x7f0a003e;
    /**
     * The Base widget styles follow the same interleaving from 0x7f0a0042 (Base_ActionBar) through
     * 0x7f0a0057 (Light_Base_ActionMode_Inverse). Each plain Base style is directly followed by
     * its Light variants.
     */
    public static final int Widget_AppCompat_Base_ActionBar = 0x7f0a0042;
    public static final int Widget_AppCompat_Base_ActionBar_Solid = 0x7f0a0044;
    public static final int Widget_AppCompat_Base_ActionBar_TabBar = 0x7f0a004d;
    public static final int Widget_AppCompat_Base_ActionBar_TabText = 0x7f0a0053;
    public static final int Widget_AppCompat_Base_ActionBar_TabView = 0x7f0a0050;
    public static final int Widget_AppCompat_Base_ActionButton = 0x7f0a0047;
    public static final int Widget_AppCompat_Base_ActionButton_CloseMode = 0x7f0a0049;
    public static final int Widget_AppCompat_Base_ActionButton_Overflow = 0x7f0a004b;
    public static final int Widget_AppCompat_Base_ActionMode = 0x7f0a0056;
    public static final int Widget_AppCompat_Base_ActivityChooserView = 0x7f0a007d;
    public static final int Widget_AppCompat_Base_AutoCompleteTextView = 0x7f0a007b;
    public static final int Widget_AppCompat_Base_DropDownItem_Spinner = 0x7f0a0065;
    public static final int Widget_AppCompat_Base_ListPopupWindow = 0x7f0a006d;
    public static final int Widget_AppCompat_Base_ListView_DropDown = 0x7f0a0067;
    public static final int Widget_AppCompat_Base_ListView_Menu = 0x7f0a006c;
    public static final int Widget_AppCompat_Base_PopupMenu = 0x7f0a006f;
    /**
     * Horizontal takes the lower value here (0x7f0a0061, against 0x7f0a0062 for the plain
     * ProgressBar), the same order as the non-Base pair at 0x7f0a0011 and 0x7f0a0012.
     */
    public static final int Widget_AppCompat_Base_ProgressBar = 0x7f0a0062;
    public static final int Widget_AppCompat_Base_ProgressBar_Horizontal = 0x7f0a0061;
    public static final int Widget_AppCompat_Base_Spinner = 0x7f0a0063;
    public static final int Widget_AppCompat_DropDownItem_Spinner = 0x7f0a002c;
    public static final int Widget_AppCompat_Light_ActionBar = 0x7f0a0009;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 0x7f0a000b;
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 0x7f0a000c;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 0x7f0a001a;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 0x7f0a001b;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 0x7f0a0020;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7f0a0021;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 0x7f0a001d;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 0x7f0a001e;
    public static final int Widget_AppCompat_Light_ActionButton = 0x7f0a0014;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 0x7f0a0016;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 0x7f0a0018;
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 0x7f0a0024;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 0x7f0a0041;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 0x7f0a003f;
    public static final int Widget_AppCompat_Light_Base_ActionBar = 0x7f0a0043;
    public static final int Widget_AppCompat_Light_Base_ActionBar_Solid = 0x7f0a0045;
    public static final int Widget_AppCompat_Light_Base_ActionBar_Solid_Inverse = 0x7f0a0046;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar = 0x7f0a004e;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar_Inverse = 0x7f0a004f;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabText = 0x7f0a0054;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabText_Inverse = 0x7f0a0055;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabView = 0x7f0a0051;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabView_Inverse = 0x7f0a0052;
    public static final int Widget_AppCompat_Light_Base_ActionButton = 0x7f0a0048;
    public static final int Widget_AppCompat_Light_Base_ActionButton_CloseMode = 0x7f0a004a;
    public static final int Widget_AppCompat_Light_Base_ActionButton_Overflow = 0x7f0a004c;
    public static final int Widget_AppCompat_Light_Base_ActionMode_Inverse = 0x7f0a0057;
    public static final int Widget_AppCompat_Light_Base_ActivityChooserView = 0x7f0a007e;
    public static final int Widget_AppCompat_Light_Base_AutoCompleteTextView = 0x7f0a007c;
    public static final int Widget_AppCompat_Light_Base_DropDownItem_Spinner = 0x7f0a0066;
    public static final int Widget_AppCompat_Light_Base_ListPopupWindow = 0x7f0a006e;
    public static final int Widget_AppCompat_Light_Base_ListView_DropDown = 0x7f0a0068;
    public static final int Widget_AppCompat_Light_Base_PopupMenu = 0x7f0a0070;
    public static final int Widget_AppCompat_Light_Base_Spinner = 0x7f0a0064;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 0x7f0a002d;
    /**
     * The list popup, popup menu and menu list styles fill 0x7f0a0031 to 0x7f0a0035 in the order
     * ListPopupWindow, Light_ListPopupWindow, PopupMenu, Light_PopupMenu, ListView_Menu.
     */
    public static final int Widget_AppCompat_Light_ListPopupWindow = 0x7f0a0032;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 0x7f0a002f;
    public static final int Widget_AppCompat_Light_PopupMenu = 0x7f0a0034;
    /**
     * Spinner_DropDown_ActionBar (0x7f0a002a) and this Light form (0x7f0a002b) start the run that
     * ends at 0x7f0a002f. The DropDownItem_Spinner and ListView_DropDown pairs follow, with the
     * plain form first in each.
     */
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 0x7f0a002b;
    public static final int Widget_AppCompat_ListPopupWindow = 0x7f0a0031;
    public static final int Widget_AppCompat_ListView_DropDown = 0x7f0a002e;
    public static final int Widget_AppCompat_ListView_Menu = 0x7f0a0035;
    public static final int Widget_AppCompat_PopupMenu = 0x7f0a0033;
    public static final int Widget_AppCompat_ProgressBar = 0x7f0a0012;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 0x7f0a0011;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 0x7f0a002a;

    /**
     * This group is sorted by name in character-code order. Uppercase letters sort before
     * lowercase, so the mixed-case ActionButtonOverflow comes after ACTIVITY_SCROLLVIEW. Its
     * values lie between 0x7f0a0093 and 0x7f0a00ca and do not follow that order; ACTIONBAR_COUNT
     * (0x7f0a00b6) comes first here.
     */
    public static final int ACTIONBAR_COUNT = 0x7f0a00b6;
    public static final int ACTIONBAR_FULLSCREEN_THEME = 0x7f0a00c4;
    public static final int ACTIONBAR_MAIN_THEME = 0x7f0a00c2;
    public static final int ACTIONBAR_OVERFLOW_BUTTON_STYLE = 0x7f0a00c6;
    public static final int ACTIONBAR_PATH = 0x7f0a00b8;
    public static final int ACTIONBAR_TITLE = 0x7f0a00b5;
    public static final int ACTIVITY_SCROLLVIEW = 0x7f0a00b9;
    public static final int ActionButtonOverflow = 0x7f0a0093;
    public static final int BACKUP_WIZARD_TITLE = 0x7f0a00b0;
    public static final int BUTTON = 0x7f0a00a6;
    public static final int CATEGORY_BUTTON = 0x7f0a00a7;
    public static final int CHECKBOX = 0x7f0a00b2;
    public static final int CHECKBOX_LIST = 0x7f0a00b3;
    public static final int CHECKBOX_TEXT = 0x7f0a00b4;
    /**
     * ActionButtonOverflow (0x7f0a0093) and the four CustomActionBar entries take the lowest
     * values of this group. CustomActionBar is 0x7f0a0094, then the Title, Subtitle and TabText
     * styles take 0x7f0a0095 to 0x7f0a0097.
     */
    public static final int CustomActionBar = 0x7f0a0094;
    public static final int CustomActionBarSubtitleText = 0x7f0a0096;
    public static final int CustomActionBarTabText = 0x7f0a0097;
    public static final int CustomActionBarTitleText = 0x7f0a0095;
    /**
     * DIALOG_LIST_ITEM_TEXT (0x7f0a009f) is the value right after maH12 (0x7f0a009e), the highest
     * of the maH group.
     */
    public static final int DIALOG_LIST_ITEM_TEXT = 0x7f0a009f;
    /**
     * DIALOG_THEME holds 0x7f0a00ca, the largest value in the class.
     */
    public static final int DIALOG_THEME = 0x7f0a00ca;
    public static final int EDIT_TEXT = 0x7f0a00a5;
    public static final int FULLSCREEN_INFO = 0x7f0a00bd;
    public static final int FULLSCREEN_INFO_TITLE = 0x7f0a00bc;
    public static final int FULLSCREEN_THEME = 0x7f0a00a4;
    public static final int GROUP_TITLE_COUNT = 0x7f0a00bf;
    public static final int GROUP_TITLE_EXPAND_IMAGE = 0x7f0a00c0;
    public static final int GROUP_TITLE_NAME = 0x7f0a00be;
    public static final int MAIN_THEME = 0x7f0a00c8;
    public static final int MAIN_THEME_APPCOMPAT = 0x7f0a00c9;
    public static final int NETWORK_SETTINGS_LIST_ITEM = 0x7f0a00bb;
    /**
     * The theme values pair each action-bar theme with its no-action-bar twin:
     * ACTIONBAR_MAIN_THEME 0x7f0a00c2 with NO_ACTIONBAR_THEME 0x7f0a00c3, and
     * ACTIONBAR_FULLSCREEN_THEME 0x7f0a00c4 with this one at 0x7f0a00c5.
     */
    public static final int NO_ACTIONBAR_FULLSCREEN_THEME = 0x7f0a00c5;
    public static final int NO_ACTIONBAR_THEME = 0x7f0a00c3;
    public static final int ONBOARDING_INFO = 0x7f0a00af;
    public static final int ONBOARDING_TITLE = 0x7f0a00ae;
    public static final int PAGER_TAB_TITLE = 0x7f0a00b7;
    public static final int PREFERENCES_LIST_THEME = 0x7f0a00c7;
    public static final int SETTINGS_LIST_ITEM = 0x7f0a00ba;
    public static final int SIDE_DRAWER_TITLE_TEXT = 0x7f0a00a2;
    public static final int SPLIT_BUTTON_LEFT = 0x7f0a00a8;
    public static final int SPLIT_BUTTON_RIGHT = 0x7f0a00a9;
    public static final int STREAM_SHOW_ALL_TEXT = 0x7f0a00a1;
    public static final int STREAM_TITLE_TEXT = 0x7f0a00a0;
    public static final int SYNC_PROGRESSBAR = 0x7f0a00aa;
    public static final int TEXTVIEW = 0x7f0a00ab;
    public static final int TEXTVIEW_LINK = 0x7f0a00b1;
    public static final int TEXTVIEW_TITLE = 0x7f0a00ac;
    public static final int TEXTVIEW_TITLE_2 = 0x7f0a00ad;
    public static final int TITLE_PATH_TEXT = 0x7f0a00a3;
    public static final int TRANSPARENT = 0x7f0a00c1;

    /**
     * The maH values follow the numeric suffix: 1, 3, 5, 7, 8, 9 and 12 take 0x7f0a0098 to
     * 0x7f0a009e. The declarations follow text order, which is why maH12 is listed second.
     */
    public static final int maH1 = 0x7f0a0098;
    public static final int maH12 = 0x7f0a009e;
    public static final int maH3 = 0x7f0a0099;
    public static final int maH5 = 0x7f0a009a;
    public static final int maH7 = 0x7f0a009b;
    public static final int maH8 = 0x7f0a009c;
    public static final int maH9 = 0x7f0a009d;

    // Assigned at class initialization, so this is not a compile-time constant.
    static {
        // CastDialog takes 0x7f0a0002, between AppTheme (0x7f0a0001) and CastDialogWindowTitle
        // (0x7f0a0003). As a blank final it must be assigned exactly once here. It is the only
        // non-constant field of StyleIds, so it alone cannot be a switch case label or annotation
        // value, and reading it from another class first runs this block.
        CastDialog = 0x7f0a0002;
    }
}
