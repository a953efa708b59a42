/*
 * Shows the signed-in user's topic list inside a fragment and shows or hides an empty-state tip
 * from the list's load callbacks. onCreateView wires the list in order: it initialises the list,
 * passes the uid only when the login is valid, registers a state listener, then resets the list.
 * The lifecycle methods report start, pause, resume and release to StatsReporter.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewMyTopicList;
import cn.elvetro.manga.ui.ViewNetListBase;

public class FragmentMyTopic extends BukaBaseSupportFragment {

    private View emptyView;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mytopic_list, container, false);
        ViewMyTopicList listView = (ViewMyTopicList) view.findViewById(R.id.view_mytopic_list);
        emptyView = view.findViewById(R.id.empty_tip);
        listView.initListView(null);
        // Without a valid login no uid is passed, so the list is reset without one.
        if (UserManager.getInstance().isLoginValid()){
            listView.setUid(UserManager.getInstance().getUser().getUid());
        }
        listView.setIViewUserCommentList(new ViewNetListBase.ListStateListener() {
            @Override
            public void onLoadSuccess() {

            }

            @Override
            public void onLoadStart() {
                // Hidden at the start of each load so a tip left by an earlier empty result does
                // not stay over new data.
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onEmpty() {
                emptyView.setVisibility(View.VISIBLE);
            }
        });
        // Reset comes last so the uid and the state listener are already in place.
        listView.reset();
        StatsReporter.onActivityStart(getActivity(), true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatsReporter.getInstance().release();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsReporter.onActivityPause(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsReporter.onActivityResume(getActivity(), true);
    }
}
