/*
 * Shared base for the user-center list tabs. It reads the target uid and the isShow flag from the
 * fragment arguments, or from saved state when there are no arguments, and writes both back on
 * save so subclasses can decide what to load. It builds an empty-state view whose text subclasses
 * override through getEmptyText. It reports the page under its runtime class name and forwards
 * visibility changes, resumes and pauses to a duration tracker.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.common.widget.EmptyView;

public abstract class FragmentUserCenterBase extends FragmentLazyLoadRecycler implements ReportablePage {
    protected int uid;
    protected boolean isShow;
    /**
     * Created with this fragment as its page; setUserVisibleHint, onResume and onPause drive it,
     * and each pause triggers a report.
     */
    private ViewDurationTracker visibilityTracker = new ViewDurationTracker(this);

    public FragmentUserCenterBase() {
    }

    @Override
    public View createEmptyView(ViewGroup parent) {
        EmptyView emptyView = new EmptyView(this.getActivity(), null);
        emptyView.setEmptyText(this.getEmptyText());
        // Full width but only content height, so the empty view sits at the top of the list
        // instead of filling it.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        emptyView.setLayoutParams(layoutParams);
        return emptyView;
    }

    protected String getEmptyText() {
        return this.getResources().getString(2131691150);
    }

    // An empty list counts as being at the top.
    public boolean isListAtTop() {
        int count = this.recyclerView.getChildCount();
        boolean atTop = true;
        if (count != 0) {
            View child = this.recyclerView.getChildAt(0);
            int p = this.layoutManager.getPosition(child);
            // At the top only when the first laid-out child is adapter position 0 and its top
            // equals spacing; a child at position 0 scrolled up by 5px fails the second test.
            if (p != 0 || child.getTop() != this.spacing) {
                atTop = false;
            }
        }
        return atTop;
    }

    @Override
    public String getReportName() {
        String reportName = this.getClass().getSimpleName();
        return reportName;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Arguments win over saved state; with neither, uid stays 0 and isShow stays false.
        if (bundle != null) {
            this.uid = bundle.getInt("uid");
            this.isShow = bundle.getBoolean("isShow");
        } else if (savedInstanceState != null) {
            this.uid = savedInstanceState.getInt("uid");
            this.isShow = savedInstanceState.getBoolean("isShow");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        this.visibilityTracker.report();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.visibilityTracker.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("uid", this.uid);
        outState.putBoolean("isShow", this.isShow);
    }

    @Override
    public boolean isShown() {
        return this.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The tracker learns of the change before the superclass records the new hint.
        this.visibilityTracker.onVisibilityChanged(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
