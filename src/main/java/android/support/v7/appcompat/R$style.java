/*
 * Holds one int constant per style name, so code can refer to a style by a Java identifier instead
 * of by its raw number. There are no methods and no state beyond these fields: a caller reads a
 * field and passes the int on. Every field is a compile-time constant, so javac copies each value
 * into any class that reads it, and a change here reaches callers only once they are recompiled.
 * The fields run in character-code order of their names, so their numbers do not rise steadily
 * down the list.
 */
package android.support.v7.appcompat;

/**
 * Declared final with only static fields, so the class acts purely as a namespace. The dollar sign
 * is an ordinary identifier character here, so Java source names the class as R$style. No
 * constructor is declared, so the implicit public one exists, but an instance carries no data.
 */
public final class R$style
{
  /**
   * Each field is public static final int and set from a literal, which makes it a constant
   * variable. Reading it compiles to the literal itself, so it does not trigger initialization of
   * this class. It can also serve as a case label in a switch over style values.
   */
  public static final int ACTIONBAR_COUNT = 2131361974;
  public static final int ACTIONBAR_FULLSCREEN_THEME = 2131361988;
  public static final int ACTIONBAR_MAIN_THEME = 2131361986;
  public static final int ACTIONBAR_OVERFLOW_BUTTON_STYLE = 2131361990;
  public static final int ACTIONBAR_PATH = 2131361976;
  public static final int ACTIONBAR_TITLE = 2131361973;
  public static final int ACTIVITY_SCROLLVIEW = 2131361977;
  /**
   * Upper-case letters sort before lower-case ones, which is why ActionButtonOverflow follows
   * ACTIVITY_SCROLLVIEW. Value order does not follow name order: ACTIONBAR_COUNT at the top holds
   * 2131361974 while ActionButtonOverflow holds 2131361939. Nothing should rely on a field's
   * position in this list.
   */
  public static final int ActionButtonOverflow = 2131361939;
  /**
   * AppTheme happens to equal AppBaseTheme plus one (2131361793 against 2131361792), but nothing
   * in this class ties the two together. Code should name each field rather than derive one from
   * another by arithmetic, because a changed value would silently break such a sum.
   */
  public static final int AppBaseTheme = 2131361792;
  public static final int AppTheme = 2131361793;
  public static final int BACKUP_WIZARD_TITLE = 2131361968;
  public static final int BUTTON = 2131361958;
  public static final int CATEGORY_BUTTON = 2131361959;
  public static final int CHECKBOX = 2131361970;
  public static final int CHECKBOX_LIST = 2131361971;
  public static final int CHECKBOX_TEXT = 2131361972;
  /**
   * Mixed-case names such as CastDialog sit after the upper-case CHECKBOX group because 'H' comes
   * before 'a' in character codes. CHECKBOX_TEXT therefore directly precedes CastDialog.
   */
  public static final int CastDialog = 2131361794;
  public static final int CastDialogWindowTitle = 2131361795;
  public static final int CustomActionBar = 2131361940;
  public static final int CustomActionBarSubtitleText = 2131361942;
  public static final int CustomActionBarTabText = 2131361943;
  public static final int CustomActionBarTitleText = 2131361941;
  /**
   * Because every field is a plain int, the compiler cannot tell a style value from any other int.
   * Passing DIALOG_LIST_ITEM_TEXT where DIALOG_THEME was wanted still compiles, so mix-ups between
   * these fields are not caught when compiling.
   */
  public static final int DIALOG_LIST_ITEM_TEXT = 2131361951;
  public static final int DIALOG_THEME = 2131361994;
  public static final int EDIT_TEXT = 2131361957;
  public static final int FULLSCREEN_INFO = 2131361981;
  public static final int FULLSCREEN_INFO_TITLE = 2131361980;
  public static final int FULLSCREEN_THEME = 2131361956;
  /**
   * The three GROUP_TITLE fields share a prefix but hold 2131361983, 2131361984 and 2131361982.
   * Their numeric order differs from their listed order, so a loop over a value range would not
   * visit them as listed.
   */
  public static final int GROUP_TITLE_COUNT = 2131361983;
  public static final int GROUP_TITLE_EXPAND_IMAGE = 2131361984;
  public static final int GROUP_TITLE_NAME = 2131361982;
  public static final int MAIN_THEME = 2131361992;
  public static final int MAIN_THEME_APPCOMPAT = 2131361993;
  public static final int NETWORK_SETTINGS_LIST_ITEM = 2131361979;
  public static final int NO_ACTIONBAR_FULLSCREEN_THEME = 2131361989;
  public static final int NO_ACTIONBAR_THEME = 2131361987;
  public static final int ONBOARDING_INFO = 2131361967;
  public static final int ONBOARDING_TITLE = 2131361966;
  public static final int PAGER_TAB_TITLE = 2131361975;
  public static final int PREFERENCES_LIST_THEME = 2131361991;
  public static final int SETTINGS_LIST_ITEM = 2131361978;
  public static final int SIDE_DRAWER_TITLE_TEXT = 2131361954;
  public static final int SPLIT_BUTTON_LEFT = 2131361960;
  public static final int SPLIT_BUTTON_RIGHT = 2131361961;
  public static final int STREAM_SHOW_ALL_TEXT = 2131361953;
  public static final int STREAM_TITLE_TEXT = 2131361952;
  public static final int SYNC_PROGRESSBAR = 2131361962;
  public static final int TEXTVIEW = 2131361963;
  public static final int TEXTVIEW_LINK = 2131361969;
  public static final int TEXTVIEW_TITLE = 2131361964;
  public static final int TEXTVIEW_TITLE_2 = 2131361965;
  public static final int TITLE_PATH_TEXT = 2131361955;
  public static final int TRANSPARENT = 2131361985;
  /**
   * Underscores in these names take the place of the dots in the style names they refer to, since
   * a dot cannot appear in a Java identifier. TextAppearance_AppCompat_Base_SearchResult therefore
   * names a style written with dots between those words.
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
  public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131361851;
  public static final int TextAppearance_AppCompat_SearchResult_Title = 2131361850;
  public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131361826;
  public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131361806;
  public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131361808;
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
  public static final int TextAppearance_AppCompat_Widget_Base_DropDownItem = 2131361897;
  public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131361833;
  public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131361846;
  public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131361847;
  public static final int TextAppearance_Widget_AppCompat_Base_ExpandedMenu_Item = 2131361898;
  public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131361840;
  /**
   * Names that share a prefix do not share a number pattern. Theme_AppCompat holds 2131361919 and
   * Theme_Base_AppCompat holds 2131361928, so a search by partial name or by numeric range would
   * not collect a family of themes.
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
  public static final int Theme_Base_AppCompat_DialogWhenLarge_Base = 2131361937;
  /**
   * Here Dialog_FixedSize is listed after DialogWhenLarge_Base because 'W' has a lower character
   * code than '_'. Anyone adding a field should keep this character-code rule rather than an
   * alphabetical one that ignores case and punctuation.
   */
  public static final int Theme_Base_AppCompat_Dialog_FixedSize = 2131361935;
  public static final int Theme_Base_AppCompat_Dialog_Light_FixedSize = 2131361936;
  public static final int Theme_Base_AppCompat_Light = 2131361929;
  public static final int Theme_Base_AppCompat_Light_DarkActionBar = 2131361930;
  public static final int Theme_Base_AppCompat_Light_DialogWhenLarge = 2131361934;
  public static final int Theme_Base_AppCompat_Light_DialogWhenLarge_Base = 2131361938;
  public static final int Theme_Base_Light = 2131361927;
  public static final int Theme_MediaRouter = 2131361798;
  public static final int Theme_MediaRouter_Light = 2131361799;
  /**
   * Light and non-light variants are separate fields with separate values, for example
   * Widget_AppCompat_ActionBar at 2131361800 and Widget_AppCompat_Light_ActionBar at 2131361801. A
   * caller choosing between them must pick the field itself, since this class offers no mapping
   * from one to the other.
   */
  public static final int Widget_AppCompat_ActionBar = 2131361800;
  public static final int Widget_AppCompat_ActionBar_Solid = 2131361802;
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
  public static final int Widget_AppCompat_ProgressBar = 2131361810;
  public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131361809;
  public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131361834;
  /**
   * The two MediaRouter button fields are the last upper-case entries. 'W' precedes 'm' in
   * character codes, which places them before the lower-case maH fields.
   */
  public static final int Widget_MediaRouter_Light_MediaRouteButton = 2131361797;
  public static final int Widget_MediaRouter_MediaRouteButton = 2131361796;
  /**
   * Name order here is textual, not numeric. maH12 (2131361950) therefore sits between maH1
   * (2131361944) and maH3 (2131361945), even though its value is the largest of the group.
   */
  public static final int maH1 = 2131361944;
  public static final int maH12 = 2131361950;
  public static final int maH3 = 2131361945;
  public static final int maH5 = 2131361946;
  public static final int maH7 = 2131361947;
  public static final int maH8 = 2131361948;
  /**
   * The class ends with this field. There is no static block and no method, so loading the class
   * runs no code beyond setting these constant values.
   */
  public static final int maH9 = 2131361949;
}
