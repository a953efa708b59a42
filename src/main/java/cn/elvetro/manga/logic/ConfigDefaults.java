package cn.elvetro.manga.logic;

/**
 * Kinds of the recommend panels, passed as the "type" extra.
 */
public class ConfigDefaults {
    public static final int PANEL_TYPE_INITIAL = -1;
    public static final int PANEL_TYPE_DEFAULT = 0;
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_HOT = 2;
    public static final int TYPE_U17 = 3;
}
