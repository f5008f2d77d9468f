/*
 * Holds integer resource identifiers as public static final constants, which other code passes to
 * the Android resource system to look up configured integer values.
 */
package android.support.v7.mediarouter;

public final class R$integer
{
  /**
   * Each value here is an identifier, not the number it names. Read the configured number with
   * Resources.getInteger; editing a constant here does not change the resource.
   */
  public static final int ACTION_MENU_ANIM_DURATION = 2131492867;
  public static final int Alpha20PercentOpaque = 2131492873;
  public static final int Alpha80PercentOpaque = 2131492870;
  public static final int AlphaDisabledItem = 2131492871;
  public static final int AlphaFullyOpaque = 2131492869;
  public static final int AlphaFullyTransparent = 2131492874;
  public static final int AlphaSemiTransparent = 2131492872;
  public static final int FULLSCREEN_MENU_ANIM_DURATION = 2131492868;
  /**
   * These are compile-time constants, so referencing classes inline the values, and any
   * renumbering requires recompiling those callers.
   */
  public static final int GRID_COLUMN_COUNT = 2131492866;
  public static final int MAX_COLLECTION_NAME_LENGTH = 2131492878;
  public static final int MAX_DEVICE_NAME_LENGTH = 2131492875;
  public static final int MAX_EULA_LINK_LINES = 2131492881;
  public static final int MAX_FOLDER_NAME_LENGTH = 2131492876;
  public static final int MAX_SEARCH_STRING_LENGTH = 2131492880;
  public static final int MIN_COLLECTION_NAME_LENGTH = 2131492879;
  public static final int MIN_FOLDER_NAME_LENGTH = 2131492877;
  public static final int STREAMS_ROW_COUNT = 2131492882;
  public static final int abc_max_action_buttons = 2131492865;
  public static final int google_play_services_version = 2131492864;
}
