/*
 * Builds the reading-settings screen from the preference entries in the hd_preferences_read XML
 * resource.
 */
package cn.elvetro.manga.ui.hd;

import android.os.Bundle;

public class FragmentReadPreference extends BukaHDBasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.hd_preferences_read);
    }
}
