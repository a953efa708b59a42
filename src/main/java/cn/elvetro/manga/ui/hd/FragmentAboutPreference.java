/*
 * Builds the About settings screen from a preference resource and sets up its check_update entry:
 * the summary shows the app's version name, and a tap runs an update check for the hosting
 * activity.
 */
package cn.elvetro.manga.ui.hd;

import android.os.Bundle;
import android.preference.Preference;

import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.ui.UpdateChecker;

public class FragmentAboutPreference extends BukaHDBasePreferenceFragment {
    private UpdateChecker updateChecker;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(2131886082);
        updateChecker=new UpdateChecker();
        // The resource must define a preference keyed check_update, since the result is used
        // without a null check.
        Preference pCheckUpdate = findPreference("check_update");
        pCheckUpdate.setSummary(getActivity().getString(2131690142, StatsReporter.getInstance().getVersionName()));
        pCheckUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled.
                updateChecker.checkUpdate(getActivity(), false);
                return true;
            }
        });
    }
}
