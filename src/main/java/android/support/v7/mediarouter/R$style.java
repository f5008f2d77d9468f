/*
 * Holds one public static final int per style or theme name, so code can name a style by constant
 * instead of a raw number. Fields are listed in character order of their names, with capitals
 * before lower case and the underscore after capitals, but values do not follow that order, so one
 * field's value cannot be inferred from its neighbour in the listing. Every value is a
 * compile-time constant inlined into each class that reads it, so changing one here does not reach
 * classes already compiled. The class keeps no state and needs no call order.
 */
package android.support.v7.mediarouter;

/**
 * Values lie between 2131361792 (AppBaseTheme) and 2131361994 (DIALOG_THEME), a range apart from
 * the layout and menu ranges, so a style value never equals a layout or menu value from those
 * classes.
 */
public final class R$style {
    /**
     * Listing order is not value order here: ACTIONBAR_COUNT is 2131361974 while ACTIONBAR_TITLE,
     * listed later, is 2131361973.
     */
    public static final int ACTIONBAR_COUNT = 2131361974;
    public static final int ACTIONBAR_FULLSCREEN_THEME = 2131361988;
    public static final int ACTIONBAR_MAIN_THEME = 2131361986;
    public static final int ACTIONBAR_OVERFLOW_BUTTON_STYLE = 2131361990;
    public static final int ACTIONBAR_PATH = 2131361976;
    public static final int ACTIONBAR_TITLE = 2131361973;
    /**
     * ACTIVITY_SCROLLVIEW precedes ActionButtonOverflow because capital C sorts before lower-case
     * c in character order.
     */
    public static final int ACTIVITY_SCROLLVIEW = 2131361977;
    public static final int ActionButtonOverflow = 2131361939;
    /**
     * Smallest value in the class, 2131361792; AppTheme follows it at 2131361793.
     */
    public static final int AppBaseTheme = 2131361792;
    public static final int AppTheme = 2131361793;
    /**
     * BACKUP_WIZARD_TITLE is 2131361968, between ONBOARDING_INFO at 2131361967 and TEXTVIEW_LINK
     * at 2131361969, far from its neighbours in the listing.
     */
    public static final int BACKUP_WIZARD_TITLE = 2131361968;
    public static final int BUTTON = 2131361958;
    public static final int CATEGORY_BUTTON = 2131361959;
    /**
     * The three CHECKBOX entries form a run, 2131361970 to 2131361972, matching their listing
     * order.
     */
    public static final int CHECKBOX = 2131361970;
    public static final int CHECKBOX_LIST = 2131361971;
    public static final int CHECKBOX_TEXT = 2131361972;
    /**
     * CastDialog and CastDialogWindowTitle sort after the all-capital names because lower-case a
     * follows capital H; their values 2131361794 and 2131361795 sit near the bottom of the range.
     */
    public static final int CastDialog = 2131361794;
    public static final int CastDialogWindowTitle = 2131361795;
    /**
     * CustomActionBar is 2131361940 and its title, subtitle and tab text entries follow at
     * 2131361941, 2131361942 and 2131361943; alphabetically Subtitle is listed before Title, so
     * these values are out of listing order.
     */
    public static final int CustomActionBar = 2131361940;
    public static final int CustomActionBarSubtitleText = 2131361942;
    public static final int CustomActionBarTabText = 2131361943;
    public static final int CustomActionBarTitleText = 2131361941;
    public static final int DIALOG_LIST_ITEM_TEXT = 2131361951;
    /**
     * DIALOG_THEME holds the largest value, 2131361994.
     */
    public static final int DIALOG_THEME = 2131361994;
    public static final int EDIT_TEXT = 2131361957;
    public static final int FULLSCREEN_INFO = 2131361981;
    public static final int FULLSCREEN_INFO_TITLE = 2131361980;
    public static final int FULLSCREEN_THEME = 2131361956;
    /**
     * The three GROUP_TITLE entries take 2131361982 (NAME), 2131361983 (COUNT) and 2131361984
     * (EXPAND_IMAGE), an order that differs from the alphabetical one shown.
     */
    public static final int GROUP_TITLE_COUNT = 2131361983;
    public static final int GROUP_TITLE_EXPAND_IMAGE = 2131361984;
    public static final int GROUP_TITLE_NAME = 2131361982;
    /**
     * MAIN_THEME and MAIN_THEME_APPCOMPAT are consecutive, 2131361992 and 2131361993, while other
     * theme constants such as FULLSCREEN_THEME at 2131361956 sit elsewhere in the range.
     */
    public static final int MAIN_THEME = 2131361992;
    public static final int MAIN_THEME_APPCOMPAT = 2131361993;
    public static final int NETWORK_SETTINGS_LIST_ITEM = 2131361979;
    public static final int NO_ACTIONBAR_FULLSCREEN_THEME = 2131361989;
    public static final int NO_ACTIONBAR_THEME = 2131361987;
    /**
     * ONBOARDING_TITLE and ONBOARDING_INFO differ by one, 2131361966 and 2131361967, with TITLE
     * the lower despite sorting second.
     */
    public static final int ONBOARDING_INFO = 2131361967;
    public static final int ONBOARDING_TITLE = 2131361966;
    public static final int PAGER_TAB_TITLE = 2131361975;
    public static final int PREFERENCES_LIST_THEME = 2131361991;
    public static final int SETTINGS_LIST_ITEM = 2131361978;
    public static final int SIDE_DRAWER_TITLE_TEXT = 2131361954;
    /**
     * The left and right split buttons differ by one, 2131361960 and 2131361961.
     */
    public static final int SPLIT_BUTTON_LEFT = 2131361960;
    public static final int SPLIT_BUTTON_RIGHT = 2131361961;
    public static final int STREAM_SHOW_ALL_TEXT = 2131361953;
    public static final int STREAM_TITLE_TEXT = 2131361952;
    public static final int SYNC_PROGRESSBAR = 2131361962;
    /**
     * TEXTVIEW, TEXTVIEW_TITLE and TEXTVIEW_TITLE_2 run 2131361963 to 2131361965, but
     * TEXTVIEW_LINK, listed among them, is 2131361969.
     */
    public static final int TEXTVIEW = 2131361963;
    public static final int TEXTVIEW_LINK = 2131361969;
    public static final int TEXTVIEW_TITLE = 2131361964;
    public static final int TEXTVIEW_TITLE_2 = 2131361965;
    public static final int TITLE_PATH_TEXT = 2131361955;
    public static final int TRANSPARENT = 2131361985;
    /**
     * A Base text appearance and its non-Base counterpart differ by no fixed offset:
     * TextAppearance_AppCompat_Widget_ActionBar_Title is 2131361805 and its Base form 2131361885,
     * 80 apart, while TextAppearance_AppCompat_Widget_ActionBar_Menu is 2131361826 and its Base
     * form 2131361884, 58 apart.
     */
    public static final int TextAppearance_AppCompat_Base_CompactMenu_Dialog = 2131361899;
    public static final int TextAppearance_AppCompat_Base_SearchResult = 2131361909;
    public static final int TextAppearance_AppCompat_Base_SearchResult_Subtitle = 2131361911;
    public static final int TextAppearance_AppCompat_Base_SearchResult_Title = 2131361910;
    public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Large = 2131361905;
    public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Small = 2131361906;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult = 2131361912;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Subtitle = 2131361914;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Title = 2131361913;
    public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Large = 2131361907;
    public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Small = 2131361908;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131361853;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131361852;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131361848;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131361849;
    /**
     * SearchResult_Subtitle is listed first by name but has the larger value, 2131361851 against
     * 2131361850 for SearchResult_Title.
     */
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131361851;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 2131361850;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131361826;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131361806;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131361808;
    /**
     * The ActionBar Title, Subtitle and their Inverse forms take 2131361805 to 2131361808 in the
     * order Title, Subtitle, Title_Inverse, Subtitle_Inverse.
     */
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131361805;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131361807;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131361830;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131361832;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131361829;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131361831;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Menu = 2131361884;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle = 2131361886;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle_Inverse = 2131361888;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title = 2131361885;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title_Inverse = 2131361887;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle = 2131361881;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle_Inverse = 2131361883;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title = 2131361880;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title_Inverse = 2131361882;
    /**
     * The Base DropDownItem text appearance is 2131361897 while the non-Base one is 2131361833, 64
     * apart, another case where Base and non-Base values share no offset.
     */
    public static final int TextAppearance_AppCompat_Widget_Base_DropDownItem = 2131361897;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131361833;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131361846;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131361847;
    public static final int TextAppearance_Widget_AppCompat_Base_ExpandedMenu_Item = 2131361898;
    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131361840;
    /**
     * Theme_AppCompat, its Light and Light_DarkActionBar forms and the two DialogWhenLarge forms
     * run 2131361919 to 2131361923.
     */
    public static final int Theme_AppCompat = 2131361919;
    public static final int Theme_AppCompat_Base_CompactMenu = 2131361931;
    public static final int Theme_AppCompat_Base_CompactMenu_Dialog = 2131361932;
    public static final int Theme_AppCompat_CompactMenu = 2131361924;
    public static final int Theme_AppCompat_CompactMenu_Dialog = 2131361925;
    public static final int Theme_AppCompat_DialogWhenLarge = 2131361922;
    public static final int Theme_AppCompat_Light = 2131361920;
    public static final int Theme_AppCompat_Light_DarkActionBar = 2131361921;
    public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131361923;
    public static final int Theme_Base = 2131361926;
    public static final int Theme_Base_AppCompat = 2131361928;
    public static final int Theme_Base_AppCompat_DialogWhenLarge = 2131361933;
    /**
     * Theme_Base_AppCompat_DialogWhenLarge_Base is listed before
     * Theme_Base_AppCompat_Dialog_FixedSize because capital W sorts before the underscore,
     * although its value 2131361937 is higher than 2131361935.
     */
    public static final int Theme_Base_AppCompat_DialogWhenLarge_Base = 2131361937;
    public static final int Theme_Base_AppCompat_Dialog_FixedSize = 2131361935;
    public static final int Theme_Base_AppCompat_Dialog_Light_FixedSize = 2131361936;
    public static final int Theme_Base_AppCompat_Light = 2131361929;
    public static final int Theme_Base_AppCompat_Light_DarkActionBar = 2131361930;
    public static final int Theme_Base_AppCompat_Light_DialogWhenLarge = 2131361934;
    public static final int Theme_Base_AppCompat_Light_DialogWhenLarge_Base = 2131361938;
    public static final int Theme_Base_Light = 2131361927;
    /**
     * The two MediaRouter themes are consecutive, 2131361798 and 2131361799, next to the two
     * MediaRouteButton styles at 2131361796 and 2131361797.
     */
    public static final int Theme_MediaRouter = 2131361798;
    public static final int Theme_MediaRouter_Light = 2131361799;
    public static final int Widget_AppCompat_ActionBar = 2131361800;
    public static final int Widget_AppCompat_ActionBar_Solid = 2131361802;
    /**
     * Each tab style comes as a plain, Light and Light_Inverse triple with consecutive values:
     * TabBar 2131361817 to 2131361819, TabView 2131361820 to 2131361822, TabText 2131361823 to
     * 2131361825.
     */
    public static final int Widget_AppCompat_ActionBar_TabBar = 2131361817;
    public static final int Widget_AppCompat_ActionBar_TabText = 2131361823;
    public static final int Widget_AppCompat_ActionBar_TabView = 2131361820;
    public static final int Widget_AppCompat_ActionButton = 2131361811;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 2131361813;
    public static final int Widget_AppCompat_ActionButton_Overflow = 2131361815;
    public static final int Widget_AppCompat_ActionMode = 2131361827;
    public static final int Widget_AppCompat_ActivityChooserView = 2131361856;
    public static final int Widget_AppCompat_AutoCompleteTextView = 2131361854;
    public static final int Widget_AppCompat_Base_ActionBar = 2131361858;
    public static final int Widget_AppCompat_Base_ActionBar_Solid = 2131361860;
    /**
     * The Base tab styles repeat the same triple pattern: TabBar 2131361869 to 2131361871, TabView
     * 2131361872 to 2131361874, TabText 2131361875 to 2131361877.
     */
    public static final int Widget_AppCompat_Base_ActionBar_TabBar = 2131361869;
    public static final int Widget_AppCompat_Base_ActionBar_TabText = 2131361875;
    public static final int Widget_AppCompat_Base_ActionBar_TabView = 2131361872;
    public static final int Widget_AppCompat_Base_ActionButton = 2131361863;
    public static final int Widget_AppCompat_Base_ActionButton_CloseMode = 2131361865;
    public static final int Widget_AppCompat_Base_ActionButton_Overflow = 2131361867;
    public static final int Widget_AppCompat_Base_ActionMode = 2131361878;
    public static final int Widget_AppCompat_Base_ActivityChooserView = 2131361917;
    public static final int Widget_AppCompat_Base_AutoCompleteTextView = 2131361915;
    public static final int Widget_AppCompat_Base_DropDownItem_Spinner = 2131361893;
    public static final int Widget_AppCompat_Base_ListPopupWindow = 2131361901;
    public static final int Widget_AppCompat_Base_ListView_DropDown = 2131361895;
    public static final int Widget_AppCompat_Base_ListView_Menu = 2131361900;
    public static final int Widget_AppCompat_Base_PopupMenu = 2131361903;
    /**
     * Base ProgressBar at 2131361890 is one above Base ProgressBar_Horizontal at 2131361889,
     * though Horizontal is listed second.
     */
    public static final int Widget_AppCompat_Base_ProgressBar = 2131361890;
    public static final int Widget_AppCompat_Base_ProgressBar_Horizontal = 2131361889;
    public static final int Widget_AppCompat_Base_Spinner = 2131361891;
    public static final int Widget_AppCompat_DropDownItem_Spinner = 2131361836;
    public static final int Widget_AppCompat_Light_ActionBar = 2131361801;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131361803;
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131361804;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131361818;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131361819;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131361824;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131361825;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131361821;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131361822;
    public static final int Widget_AppCompat_Light_ActionButton = 2131361812;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131361814;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131361816;
    /**
     * Widget_AppCompat_Light_ActionMode_Inverse, 2131361828, has no plain Light ActionMode entry
     * beside it in this class, unlike the ActionBar styles.
     */
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131361828;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 2131361857;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131361855;
    public static final int Widget_AppCompat_Light_Base_ActionBar = 2131361859;
    public static final int Widget_AppCompat_Light_Base_ActionBar_Solid = 2131361861;
    public static final int Widget_AppCompat_Light_Base_ActionBar_Solid_Inverse = 2131361862;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar = 2131361870;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar_Inverse = 2131361871;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabText = 2131361876;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabText_Inverse = 2131361877;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabView = 2131361873;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabView_Inverse = 2131361874;
    public static final int Widget_AppCompat_Light_Base_ActionButton = 2131361864;
    public static final int Widget_AppCompat_Light_Base_ActionButton_CloseMode = 2131361866;
    public static final int Widget_AppCompat_Light_Base_ActionButton_Overflow = 2131361868;
    public static final int Widget_AppCompat_Light_Base_ActionMode_Inverse = 2131361879;
    public static final int Widget_AppCompat_Light_Base_ActivityChooserView = 2131361918;
    public static final int Widget_AppCompat_Light_Base_AutoCompleteTextView = 2131361916;
    public static final int Widget_AppCompat_Light_Base_DropDownItem_Spinner = 2131361894;
    public static final int Widget_AppCompat_Light_Base_ListPopupWindow = 2131361902;
    public static final int Widget_AppCompat_Light_Base_ListView_DropDown = 2131361896;
    public static final int Widget_AppCompat_Light_Base_PopupMenu = 2131361904;
    public static final int Widget_AppCompat_Light_Base_Spinner = 2131361892;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131361837;
    public static final int Widget_AppCompat_Light_ListPopupWindow = 2131361842;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 2131361839;
    public static final int Widget_AppCompat_Light_PopupMenu = 2131361844;
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131361835;
    public static final int Widget_AppCompat_ListPopupWindow = 2131361841;
    public static final int Widget_AppCompat_ListView_DropDown = 2131361838;
    public static final int Widget_AppCompat_ListView_Menu = 2131361845;
    public static final int Widget_AppCompat_PopupMenu = 2131361843;
    /**
     * Same ordering outside Base: ProgressBar at 2131361810 is one above ProgressBar_Horizontal at
     * 2131361809.
     */
    public static final int Widget_AppCompat_ProgressBar = 2131361810;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131361809;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131361834;
    /**
     * Light_MediaRouteButton sorts before MediaRouteButton because capital L precedes capital M,
     * yet its value 2131361797 is one higher than 2131361796.
     */
    public static final int Widget_MediaRouter_Light_MediaRouteButton = 2131361797;
    public static final int Widget_MediaRouter_MediaRouteButton = 2131361796;
    /**
     * The maH entries are ordered by characters, so maH12 comes between maH1 and maH3; by value
     * they rise with the number in the name, from 2131361944 for maH1 to 2131361950 for maH12.
     */
    public static final int maH1 = 2131361944;
    public static final int maH12 = 2131361950;
    public static final int maH3 = 2131361945;
    public static final int maH5 = 2131361946;
    public static final int maH7 = 2131361947;
    public static final int maH8 = 2131361948;
    /**
     * maH9, at 2131361949, is the highest of its group after maH12, and it is the last field
     * listed since lower-case m sorts after the capital letters that begin every other name.
     */
    public static final int maH9 = 2131361949;
}
