package cn.elvetro.manga.ui.hd;

import android.preference.PreferenceFragment;

/**
 * Base of the tablet edition's settings pages, shown by HDActivitySetting from its preference
 * headers.
 */
public class BukaHDBasePreferenceFragment extends PreferenceFragment {
}
