/*
 * Reuses the base web fragment with its own layout; onViewCreated only defers to the base, which
 * looks up the web view and both progress bars by fixed ids, so this layout must contain those
 * same views. The listener setup comes from the base onAttach.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class FragmentPreviewMangaWeb extends FragmentBaseWeb {
    public static final String PREVIEW_TAG = FragmentPreviewMangaWeb.class.getSimpleName();

    public interface PreviewMangaHost {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof PreviewMangaHost) {
            PreviewMangaHost host = (PreviewMangaHost) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {
        return inflater.inflate(2131493059, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
