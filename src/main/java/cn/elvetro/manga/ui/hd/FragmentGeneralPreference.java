/*
 * Builds the general settings screen from an XML resource and wires three entries: the download
 * path entry opens a directory picker, the clear-cache entry shows a dialog from a service binder
 * bound during creation, and the check entry runs an offline chapter check. The picker is attached
 * to the hosting activity and reports back through onDirChanged. Activity results are forwarded to
 * the picker so it can finish a pick. The download path summary is re-read from PathConfig on
 * resume and after each directory change. Teardown unbinds the binder's connection if one exists
 * and detaches the picker before the superclass runs.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import app.support2.DirPicker;
import app.support2.ServiceBinder;
import cn.elvetro.manga.logic.OfflineChapterChecker;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.ui.R;

public class FragmentGeneralPreference extends BukaHDBasePreferenceFragment
        implements DirPicker.Listener {
    private DirPicker downloadPathManager;
    private Preference downloadPathPreference;
    private ServiceBinder cacheCleaner;
    private OfflineChapterChecker downloadChecker;

    @Override
    public void onDirChanged(String oldDir, String newDir) {
        if (downloadPathPreference != null) {
            downloadPathPreference.setSummary(PathConfig.getUserDownloadDir());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded without a null check, so downloadPathManager must already have been created in
        // onCreate when any activity result arrives.
        downloadPathManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_default_settings_general);

        downloadPathManager = new DirPicker();
        downloadPathManager.attach(getActivity());
        downloadPathManager.setListener(this);

        downloadPathPreference = findPreference("downloadpath");
        downloadPathPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                downloadPathManager.showOptions();
                // Returning false leaves this click unconsumed, while the clear-cache and check
                // entries return true.
                return false;
            }
        });

        cacheCleaner = new ServiceBinder();
        cacheCleaner.bindService(getActivity());
        Preference clearPreference = findPreference("clearCache");
        clearPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                cacheCleaner.showUnbindDialog();
                return true;
            }
        });

        downloadChecker = new OfflineChapterChecker();
        Preference checkPreference = findPreference("checkDownloaded");
        checkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                downloadChecker.check(false, getActivity(), null, null);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        if (cacheCleaner != null) {
            // Unbinds only when the binder holds a connection, and uses the binder's own stored
            // context rather than the fragment's activity.
            ServiceBinder.BinderConnection connection = cacheCleaner.connection;
            if (connection != null) {
                cacheCleaner.context.unbindService(connection);
            }
        }
        if (downloadPathManager != null) {
            downloadPathManager.detach();
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        if (downloadPathPreference != null) {
            downloadPathPreference.setSummary(PathConfig.getUserDownloadDir());
        }
        super.onResume();
    }
}
