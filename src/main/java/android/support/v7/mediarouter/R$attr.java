/*
 * Maps each attribute name to an int resource ID, so a theme or layout attribute can be named by
 * field. Every ID shares the upper bits 0x7f01 and differs only in its low 16 bits, which run from
 * 0x0000 (adSize) to 0x0088 (rotation). Fields are listed by name, not by value, so neighbouring
 * lines often hold far-apart IDs. Most fields are compile-time constants. Five are blank finals
 * filled in by the static block, and that changes how other classes read them.
 */
package android.support.v7.mediarouter;

/**
 * Holds only static final ints, so it carries no per-instance state; since no constructor is
 * declared, the default one still exists.
 */
public final class R$attr {
    public static final int actionBarDivider = 0x7f010025;
    public static final int actionBarItemBackground = 0x7f010026;
    /**
     * actionBarSize is 0x7f010024, lower than the two fields listed above it. IDs do not follow
     * the listing, so moving a line here leaves every value unchanged.
     */
    public static final int actionBarSize = 0x7f010024;
    public static final int actionBarSplitStyle = 0x7f010022;
    public static final int actionBarStyle = 0x7f010021;
    public static final int actionBarTabBarStyle = 0x7f01001e;
    public static final int actionBarTabStyle = 0x7f01001d;
    public static final int actionBarTabTextStyle = 0x7f01001f;
    public static final int actionBarWidgetTheme = 0x7f010023;
    public static final int actionButtonStyle = 0x7f01002c;
    public static final int actionDropDownStyle = 0x7f01005d;
    public static final int actionLayout = 0x7f010064;
    public static final int actionMenuTextAppearance = 0x7f010027;
    public static final int actionMenuTextColor = 0x7f010028;
    public static final int actionModeBackground = 0x7f010052;
    public static final int actionModeCloseButtonStyle = 0x7f010051;
    public static final int actionModeCloseDrawable = 0x7f010054;
    public static final int actionModeCopyDrawable = 0x7f010056;
    public static final int actionModeCutDrawable = 0x7f010055;
    public static final int actionModeFindDrawable = 0x7f01005a;
    public static final int actionModePasteDrawable = 0x7f010057;
    public static final int actionModePopupWindowStyle = 0x7f01005c;
    public static final int actionModeSelectAllDrawable = 0x7f010058;
    public static final int actionModeShareDrawable = 0x7f010059;
    public static final int actionModeSplitBackground = 0x7f010053;
    public static final int actionModeStyle = 0x7f010050;
    public static final int actionModeWebSearchDrawable = 0x7f01005b;
    public static final int actionOverflowButtonStyle = 0x7f010020;
    public static final int actionProviderClass = 0x7f010066;
    public static final int actionViewClass = 0x7f010065;
    public static final int activityChooserViewStyle = 0x7f010082;
    /**
     * adSize holds the smallest ID in the class, 0x7f010000; adSizes and adUnitId follow at 0x0001
     * and 0x0002.
     */
    public static final int adSize = 0x7f010000;
    public static final int adSizes = 0x7f010001;
    public static final int adUnitId = 0x7f010002;
    public static final int background = 0x7f010045;
    public static final int backgroundSplit = 0x7f010047;
    public static final int backgroundStacked = 0x7f010046;
    public static final int buttonBarButtonStyle = 0x7f01002e;
    public static final int buttonBarStyle = 0x7f01002d;
    /**
     * The camera and ui attributes form one numeric run, 0x0004 through 0x000e, with mapType just
     * before it at 0x0003. The alphabetical listing scatters them across the class.
     */
    public static final int cameraBearing = 0x7f010004;
    public static final int cameraTargetLat = 0x7f010005;
    public static final int cameraTargetLng = 0x7f010006;
    public static final int cameraTilt = 0x7f010007;
    public static final int cameraZoom = 0x7f010008;
    public static final int curve = 0x7f010084;
    public static final int customNavigationLayout = 0x7f010048;
    public static final int disableChildrenWhenDisabled = 0x7f01006a;
    public static final int displayOptions = 0x7f01003e;
    public static final int divider = 0x7f010044;
    public static final int dividerHorizontal = 0x7f010031;
    public static final int dividerPadding = 0x7f01006c;
    public static final int dividerVertical = 0x7f010030;
    public static final int dropDownListViewStyle = 0x7f010037;
    public static final int dropdownListPreferredItemHeight = 0x7f01005e;
    public static final int expandActivityOverflowButtonDrawable = 0x7f010081;
    public static final int externalRouteEnabledDrawable = 0x7f010011;
    public static final int head = 0x7f010086;
    public static final int height = 0x7f01003c;
    public static final int homeAsUpIndicator = 0x7f010029;
    public static final int homeLayout = 0x7f010049;
    public static final int icon = 0x7f010042;
    public static final int iconifiedByDefault = 0x7f010070;
    public static final int indeterminateProgressStyle = 0x7f01004b;
    public static final int initialActivityCount = 0x7f010080;
    /**
     * Has no initializer, so it is a blank final that must be assigned exactly once in the static
     * block below. Unlike the constant fields, it is not a compile-time constant. It cannot serve
     * as a switch case label, and other classes read it at run time rather than copying its
     * number.
     */
    public static final int isLightTheme;
    public static final int itemPadding = 0x7f01004d;
    public static final int listChoiceBackgroundIndicator = 0x7f010062;
    public static final int listPopupWindowStyle = 0x7f010038;
    public static final int listPreferredItemHeight = 0x7f010032;
    public static final int listPreferredItemHeightLarge = 0x7f010034;
    public static final int listPreferredItemHeightSmall = 0x7f010033;
    public static final int listPreferredItemPaddingLeft = 0x7f010035;
    public static final int listPreferredItemPaddingRight = 0x7f010036;
    public static final int logo = 0x7f010043;
    public static final int mapType = 0x7f010003;
    /**
     * The four mediaRoute fields are blank finals like isLightTheme. Their IDs, set below, form
     * the run 0x0012 to 0x0015 but not in name order: Off is 0x0013 and Connecting is 0x0014.
     */
    public static final int mediaRouteButtonStyle;
    public static final int mediaRouteConnectingDrawable;
    public static final int mediaRouteOffDrawable;
    public static final int mediaRouteOnDrawable;
    public static final int navigationMode = 0x7f01003d;
    public static final int offset = 0x7f010085;
    public static final int paddingEnd = 0x7f01004f;
    public static final int paddingStart = 0x7f01004e;
    public static final int panelMenuListTheme = 0x7f010061;
    public static final int panelMenuListWidth = 0x7f010060;
    public static final int popupMenuStyle = 0x7f01005f;
    public static final int popupPromptView = 0x7f010069;
    public static final int progressBarPadding = 0x7f01004c;
    public static final int progressBarStyle = 0x7f01004a;
    public static final int prompt = 0x7f010067;
    public static final int queryHint = 0x7f010071;
    /**
     * rotation holds the largest ID here, 0x7f010088, which closes the range that starts at
     * adSize.
     */
    public static final int rotation = 0x7f010088;
    public static final int searchDropdownBackground = 0x7f010072;
    public static final int searchResultListItemHeight = 0x7f01007b;
    public static final int searchViewAutoCompleteTextView = 0x7f01007f;
    public static final int searchViewCloseIcon = 0x7f010073;
    public static final int searchViewEditQuery = 0x7f010077;
    public static final int searchViewEditQueryBackground = 0x7f010078;
    public static final int searchViewGoIcon = 0x7f010074;
    public static final int searchViewSearchIcon = 0x7f010075;
    public static final int searchViewTextField = 0x7f010079;
    public static final int searchViewTextFieldRight = 0x7f01007a;
    public static final int searchViewVoiceIcon = 0x7f010076;
    public static final int selectableItemBackground = 0x7f01002f;
    public static final int showAsAction = 0x7f010063;
    public static final int showDividers = 0x7f01006b;
    public static final int spinnerDropDownItemStyle = 0x7f01006e;
    public static final int spinnerMode = 0x7f010068;
    public static final int spinnerStyle = 0x7f01006d;
    public static final int subtitle = 0x7f01003f;
    public static final int subtitleTextStyle = 0x7f010041;
    public static final int tail = 0x7f010087;
    public static final int textAllCaps = 0x7f010083;
    public static final int textAppearanceLargePopupMenu = 0x7f01002a;
    public static final int textAppearanceListItem = 0x7f010039;
    public static final int textAppearanceListItemSmall = 0x7f01003a;
    public static final int textAppearanceSearchResultSubtitle = 0x7f01007d;
    public static final int textAppearanceSearchResultTitle = 0x7f01007c;
    public static final int textAppearanceSmallPopupMenu = 0x7f01002b;
    public static final int textColorSearchUrl = 0x7f01007e;
    public static final int title = 0x7f01003b;
    public static final int titleTextStyle = 0x7f010040;
    public static final int uiCompass = 0x7f010009;
    public static final int uiRotateGestures = 0x7f01000a;
    public static final int uiScrollGestures = 0x7f01000b;
    public static final int uiTiltGestures = 0x7f01000c;
    public static final int uiZoomControls = 0x7f01000d;
    public static final int uiZoomGestures = 0x7f01000e;
    public static final int useViewLifecycle = 0x7f01000f;
    public static final int windowActionBar = 0x7f010016;
    public static final int windowActionBarOverlay = 0x7f010017;
    public static final int windowFixedHeightMajor = 0x7f01001c;
    public static final int windowFixedHeightMinor = 0x7f01001a;
    public static final int windowFixedWidthMajor = 0x7f010019;
    public static final int windowFixedWidthMinor = 0x7f01001b;
    public static final int windowSplitActionBar = 0x7f010018;
    public static final int zOrderOnTop = 0x7f010010;

    static {
        // 0x7f01006f fills the gap between spinnerDropDownItemStyle at 0x006e and
        // iconifiedByDefault at 0x0070.
        isLightTheme = 0x7f01006f;
        // The media-route IDs sit after externalRouteEnabledDrawable at 0x0011 and before
        // windowActionBar at 0x0016.
        mediaRouteButtonStyle = 0x7f010012;
        mediaRouteConnectingDrawable = 0x7f010014;
        mediaRouteOffDrawable = 0x7f010013;
        mediaRouteOnDrawable = 0x7f010015;
    }
}
