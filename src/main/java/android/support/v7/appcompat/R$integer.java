/*
 * Holds int constants that name integer resources; code passes one to a resource lookup to get the
 * configured value, so each number here is an identifier, not the count, duration, alpha or length
 * itself. The 19 values run contiguously from 2131492864 to 2131492882 and none repeats, so each
 * lookup reaches a different entry.
 */
package android.support.v7.appcompat;

/**
 * 整数型常量.
 * 
 */
public final class R$integer {
    public static final int google_play_services_version = 2131492864;

    /**
     * Only the value reaches a lookup, so changing a number without regenerating the resources
     * makes the lookup return another entry or throw the platform's not-found exception.
     */
    public static final int abc_max_action_buttons = 2131492865;

    /** 操作菜单动画持续时间. */
    public static final int ACTION_MENU_ANIM_DURATION = 2131492867;
    /** 网格列数. */
    public static final int GRID_COLUMN_COUNT = 2131492866;

    public static final int FULLSCREEN_MENU_ANIM_DURATION = 2131492868;
    /** Alpha全不透明. */
    public static final int AlphaFullyOpaque = 2131492869;
    /** Alpha80%不透明. */
    public static final int Alpha80PercentOpaque = 2131492870;
    /** 禁用项Alpha. */
    public static final int AlphaDisabledItem = 2131492871;
    /** Alpha半透明. */
    public static final int AlphaSemiTransparent = 2131492872;
    /** Alpha20%不透明. */
    public static final int Alpha20PercentOpaque = 2131492873;
    /** Alpha全透明. */
    public static final int AlphaFullyTransparent = 2131492874;

    /** 设备名最大长度. */
    public static final int MAX_DEVICE_NAME_LENGTH = 2131492875;

    /** 文件夹名最大长度. */
    public static final int MAX_FOLDER_NAME_LENGTH = 2131492876;
    /** 文件夹名最小长度. */
    public static final int MIN_FOLDER_NAME_LENGTH = 2131492877;
    /** 集合名最大长度. */
    public static final int MAX_COLLECTION_NAME_LENGTH = 2131492878;
    /** 集合名最小长度. */
    public static final int MIN_COLLECTION_NAME_LENGTH = 2131492879;

    public static final int MAX_SEARCH_STRING_LENGTH = 2131492880;

    public static final int MAX_EULA_LINK_LINES = 2131492881;

    public static final int STREAMS_ROW_COUNT = 2131492882;
}
