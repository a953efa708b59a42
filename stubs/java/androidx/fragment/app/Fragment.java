/*
 * Stand-in for androidx.fragment.app.Fragment (androidx.fragment:fragment, an AAR that no reachable
 * registry serves). A piece of a FragmentActivity's screen: its FragmentManager attaches it, puts
 * the view from onCreateView into its container and runs its lifecycle calls.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Fragment mParentFragment;
    Bundle mArguments;
    String mTag;
    int mContainerId;
    ViewGroup mContainer;
    View mView;
    boolean mAdded;
    boolean mFromLayout;
    boolean mRemoving;
    boolean mDetached;
    boolean mHidden;
    boolean mHasMenu;
    boolean mMenuVisible = true;
    boolean mUserVisibleHint = true;
    LoaderManager mLoaderManager;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public final FragmentActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Resources getResources() {
        return requireActivity().getResources();
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final String getTag() {
        return mTag;
    }

    public final int getId() {
        return mContainerId;
    }

    public View getView() {
        return mView;
    }

    public final LayoutInflater getLayoutInflater() {
        return requireActivity().getLayoutInflater();
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mHost, this);
            mChildFragmentManager.dispatchState(mState);
        }
        return mChildFragmentManager;
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    public LoaderManager getLoaderManager() {
        if (mLoaderManager == null) {
            mLoaderManager = new LoaderManager(mState >= STARTED);
        }
        return mLoaderManager;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final boolean isDetached() {
        return mDetached;
    }

    public final boolean isVisible() {
        return isAdded() && !mHidden && mView != null && mView.getWindowToken() != null
                && mView.getVisibility() == View.VISIBLE;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        mHasMenu = hasMenu;
    }

    public void setMenuVisibility(boolean menuVisible) {
        mMenuVisible = menuVisible;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        mUserVisibleHint = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return mUserVisibleHint;
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        requireActivity().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onAttach(Context context) {
        if (mHost != null) {
            onAttach((Activity) mHost);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onAttachFragment(Fragment childFragment) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    // lifecycle steps run by the FragmentManager, each passing the new state on to the child fragments

    void performAttach(FragmentActivity host, FragmentManager manager, Fragment parent) {
        mHost = host;
        mFragmentManager = manager;
        mParentFragment = parent;
        onAttach((Context) host);
        if (parent != null) {
            parent.onAttachFragment(this);
        } else {
            host.onAttachFragment(this);
        }
    }

    void performCreate() {
        onCreate(null);
        mState = CREATED;
        dispatchChildren();
    }

    void performCreateView(ViewGroup container) {
        mContainer = container;
        mView = onCreateView(getLayoutInflater(), container, null);
        if (mView != null) {
            if (container != null) {
                container.addView(mView);
            }
            if (mHidden) {
                mView.setVisibility(View.GONE);
            }
            onViewCreated(mView, null);
        }
    }

    void performActivityCreated() {
        onActivityCreated(null);
        mState = ACTIVITY_CREATED;
        dispatchChildren();
    }

    void performStart() {
        onStart();
        mState = STARTED;
        dispatchChildren();
        if (mLoaderManager != null) {
            mLoaderManager.doStart();
        }
    }

    void performResume() {
        onResume();
        mState = RESUMED;
        dispatchChildren();
    }

    void performPause() {
        mState = STARTED;
        dispatchChildren();
        onPause();
    }

    void performStop() {
        mState = ACTIVITY_CREATED;
        dispatchChildren();
        if (mLoaderManager != null) {
            mLoaderManager.doStop();
        }
        onStop();
    }

    void performDestroyView() {
        mState = CREATED;
        dispatchChildren();
        onDestroyView();
        if (mView != null && mContainer != null) {
            mContainer.removeView(mView);
        }
        mView = null;
        mContainer = null;
    }

    void performDestroy() {
        mState = INITIALIZING;
        dispatchChildren();
        if (mLoaderManager != null) {
            mLoaderManager.doDestroy();
        }
        onDestroy();
    }

    void performDetach() {
        onDetach();
        mHost = null;
        mFragmentManager = null;
        mParentFragment = null;
        mChildFragmentManager = null;
    }

    private void dispatchChildren() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchState(mState);
        }
    }
}
