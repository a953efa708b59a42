package cn.elvetro.manga.logic;

import cn.elvetro.manga.ui.R;

/**
 * The badge shown before the user's group name, by user level (level 1 shows none).
 */
public class LevelIcons {
    public static final int[] icons = {
            R.drawable.abc_ic_star_half_black_16dp, R.drawable.abc_ic_star_half_black_16dp,
            R.drawable.abc_ic_star_black_16dp, R.drawable.abc_ic_star_black_16dp,
            R.drawable.abc_ic_star_black_16dp, R.drawable.abc_ic_star_black_16dp,
            R.drawable.abc_ic_star_black_16dp, R.drawable.abc_ic_star_black_16dp,
            R.drawable.abc_ic_star_black_16dp, R.drawable.abc_ic_star_black_16dp};
}
