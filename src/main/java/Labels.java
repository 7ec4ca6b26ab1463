// Display text used by the game.

public class Labels {
   
    public static final String labelNew = "序";

    /**
     * Two-entry toggle text: index 0 is the sound-on caption and index 1 the sound-off caption, so
     * callers pick the caption by sound state.
     */
    public static final String[] toggleLabels = { "声音 开",
                                                  "声音 关" };

    public static final String labelScore   = "分数";
    public static final String labelPart    = "分";
    public static final String labelAbout   = "关于";
    public static final String labelReturn  = "返回";
    public static final String labelCancel  = "取消";
    /**
     * Same text as labelPaused but with a leading space, so the two are not interchangeable where
     * alignment matters.
     */
    public static final String labelPause   = " 暂  停";
    public static final String labelOk      = "确定";
    public static final String labelHelp    = "帮助";
    public static final String labelLoading = "加载中.....";
    public static final String labelEmpty   = "没有记录!";

    public static final String labelMainMenu = "主菜单";
    public static final String labelMenu     = "菜单";
    public static final String labelName     = "姓名";
    public static final String labelPaused   = "暂  停";
    public static final String labelRanking  = "排行榜";
    public static final String labelSettings = "设置";
    public static final String labelSubMenu  = "子菜单";
}
