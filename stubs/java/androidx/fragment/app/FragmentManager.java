/*
 * Stand-in for androidx.fragment.app.FragmentManager (androidx.fragment). Keeps the fragments of an
 * activity (or of a parent fragment), runs their transactions, brings each to its host's
 * lifecycle state (its view going into the container with its id), and keeps a back stack.
 */
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = 1;

    final FragmentActivity mHost;
    final Fragment mParent;
    int mCurState = Fragment.INITIALIZING;
    boolean mStateSaved;
    boolean mDestroyed;
    final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentById(int id) {
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (f.mContainerId == id && f.mAdded) {
                return f;
            }
        }
        return null;
    }

    public boolean isStateSaved() {
        return mStateSaved;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public boolean executePendingTransactions() {
        mHandler.removeCallbacks(mExecCommit);
        boolean didSomething = false;
        while (!mPending.isEmpty()) {
            FragmentTransaction transaction = mPending.remove(0);
            transaction.execute(false);
            if (transaction.mAddToBackStack) {
                mBackStack.add(transaction);
            }
            didSomething = true;
        }
        return didSomething;
    }

    public boolean popBackStackImmediate() {
        executePendingTransactions();
        if (mBackStack.isEmpty()) {
            return false;
        }
        mBackStack.remove(mBackStack.size() - 1).execute(true);
        return true;
    }

    /** pops the entries above the last one added under name, and that one too with POP_BACK_STACK_INCLUSIVE */
    public boolean popBackStackImmediate(String name, int flags) {
        executePendingTransactions();
        int index = mBackStack.size() - 1;
        while (index >= 0 && (name == null || !name.equals(mBackStack.get(index).mName))) {
            index--;
        }
        if (index < 0) {
            return false;
        }
        if ((flags & POP_BACK_STACK_INCLUSIVE) == 0) {
            index++;
        }
        if (index >= mBackStack.size()) {
            return false;
        }
        while (mBackStack.size() > index) {
            mBackStack.remove(mBackStack.size() - 1).execute(true);
        }
        return true;
    }

    int enqueue(FragmentTransaction transaction) {
        mPending.add(transaction);
        mHandler.removeCallbacks(mExecCommit);
        mHandler.post(mExecCommit);
        return transaction.mAddToBackStack ? mBackStack.size() + mPending.size() - 1 : -1;
    }

    // the operations of a transaction

    void addFragment(Fragment f) {
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        f.mAdded = true;
        f.mRemoving = false;
        f.mDetached = false;
        moveToState(f, mCurState);
    }

    void removeFragment(Fragment f) {
        f.mRemoving = true;
        moveToState(f, Fragment.INITIALIZING);
        f.mAdded = false;
        mActive.remove(f);
    }

    void detachFragment(Fragment f) {
        f.mDetached = true;
        moveToState(f, Fragment.CREATED);
        f.mAdded = false;
    }

    void attachFragment(Fragment f) {
        f.mDetached = false;
        f.mAdded = true;
        moveToState(f, mCurState);
    }

    void showHide(Fragment f, boolean hidden) {
        if (f.mHidden == hidden) {
            return;
        }
        f.mHidden = hidden;
        if (f.mView != null) {
            f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    List<Fragment> addedIn(int containerId) {
        List<Fragment> found = new ArrayList<>();
        for (Fragment f : mActive) {
            if (f.mAdded && f.mContainerId == containerId) {
                found.add(f);
            }
        }
        return found;
    }

    private ViewGroup findContainer(int id) {
        if (id == 0) {
            return null;
        }
        View view = mParent != null ? (mParent.mView != null ? mParent.mView.findViewById(id) : null)
                : mHost.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(id)
                    + " for fragment");
        }
        return (ViewGroup) view;
    }

    void moveToState(Fragment f, int newState) {
        if (!f.mAdded || f.mDetached) {
            newState = Math.min(newState, f.mDetached ? Fragment.CREATED : Fragment.INITIALIZING);
        }
        if (f.mState < newState) {
            if (f.mState == Fragment.INITIALIZING) {
                f.performAttach(mHost, this, mParent);
                f.performCreate();
                if (f.mFromLayout) {
                    // a fragment of a layout makes its view at once, for the inflater to place
                    f.performCreateView(null);
                }
            }
            if (newState > Fragment.CREATED && f.mState < Fragment.ACTIVITY_CREATED) {
                if (!f.mFromLayout) {
                    f.performCreateView(findContainer(f.mContainerId));
                }
                f.performActivityCreated();
            }
            if (newState > Fragment.ACTIVITY_CREATED && f.mState < Fragment.STARTED) {
                f.performStart();
            }
            if (newState > Fragment.STARTED && f.mState < Fragment.RESUMED) {
                f.performResume();
            }
        } else if (f.mState > newState) {
            if (newState < Fragment.RESUMED && f.mState >= Fragment.RESUMED) {
                f.performPause();
            }
            if (newState < Fragment.STARTED && f.mState >= Fragment.STARTED) {
                f.performStop();
            }
            if (newState < Fragment.ACTIVITY_CREATED && f.mState >= Fragment.ACTIVITY_CREATED) {
                f.performDestroyView();
            }
            if (newState < Fragment.CREATED && f.mState >= Fragment.CREATED) {
                f.performDestroy();
                f.performDetach();
            }
        }
    }

    void dispatchState(int state) {
        mCurState = state;
        for (Fragment f : new ArrayList<>(mActive)) {
            moveToState(f, state);
        }
    }

    void dispatchStop() {
        mStateSaved = true;
        dispatchState(Fragment.ACTIVITY_CREATED);
    }

    void dispatchDestroy() {
        mDestroyed = true;
        executePendingTransactions();
        dispatchState(Fragment.INITIALIZING);
    }
}
