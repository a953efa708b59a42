/*
 * Shows the network settings screen by loading its entries from an XML resource; it adds no
 * listeners or other behavior.
 */
package cn.elvetro.manga.ui.hd;

import android.os.Bundle;

import cn.elvetro.manga.ui.R;

public class FragmentNetworkPreference extends BukaHDBasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_default_settings_network);
    }
}
