/*
 * Stand-in for androidx.fragment.app.FragmentTransaction (androidx.fragment). Records add, replace,
 * remove, hide and show operations; commit hands them to the FragmentManager, which runs them on
 * the main looper, and a transaction on the back stack is undone when it is popped.
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_REPLACE = 2;
    static final int OP_REMOVE = 3;
    static final int OP_HIDE = 4;
    static final int OP_SHOW = 5;
    static final int OP_DETACH = 6;
    static final int OP_ATTACH = 7;

    static final class Op {
        final int cmd;
        final Fragment fragment;
        final List<Fragment> replaced = new ArrayList<>();

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    String mName;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    private void doAddOp(int containerId, Fragment fragment, String tag, int cmd) {
        if (tag != null) {
            fragment.mTag = tag;
        }
        if (containerId != 0) {
            fragment.mContainerId = containerId;
        }
        mOps.add(new Op(cmd, fragment));
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        doAddOp(0, fragment, tag, OP_ADD);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        doAddOp(containerViewId, fragment, null, OP_ADD);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        doAddOp(containerViewId, fragment, tag, OP_ADD);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        doAddOp(containerViewId, fragment, tag, OP_REPLACE);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(new Op(OP_HIDE, fragment));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mOps.add(new Op(OP_SHOW, fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(OP_DETACH, fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(OP_ATTACH, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    public boolean isEmpty() {
        return mOps.isEmpty();
    }

    public int commit() {
        return commitInternal();
    }

    public int commitAllowingStateLoss() {
        return commitInternal();
    }

    public void commitNow() {
        mCommitted = true;
        execute(false);
    }

    public void commitNowAllowingStateLoss() {
        commitNow();
    }

    private int commitInternal() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        return mManager.enqueue(this);
    }

    /** runs the operations, or undoes them in reverse order when the transaction is popped */
    void execute(boolean pop) {
        if (!pop) {
            for (Op op : mOps) {
                Fragment f = op.fragment;
                switch (op.cmd) {
                    case OP_ADD:
                        mManager.addFragment(f);
                        break;
                    case OP_REPLACE:
                        op.replaced.clear();
                        for (Fragment old : mManager.addedIn(f.mContainerId)) {
                            if (old != f) {
                                op.replaced.add(old);
                                mManager.removeFragment(old);
                            }
                        }
                        mManager.addFragment(f);
                        break;
                    case OP_REMOVE:
                        mManager.removeFragment(f);
                        break;
                    case OP_HIDE:
                        mManager.showHide(f, true);
                        break;
                    case OP_SHOW:
                        mManager.showHide(f, false);
                        break;
                    case OP_DETACH:
                        mManager.detachFragment(f);
                        break;
                    case OP_ATTACH:
                        mManager.attachFragment(f);
                        break;
                }
            }
            return;
        }
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    mManager.removeFragment(f);
                    break;
                case OP_REPLACE:
                    mManager.removeFragment(f);
                    for (Fragment old : op.replaced) {
                        mManager.addFragment(old);
                    }
                    break;
                case OP_REMOVE:
                    mManager.addFragment(f);
                    break;
                case OP_HIDE:
                    mManager.showHide(f, false);
                    break;
                case OP_SHOW:
                    mManager.showHide(f, true);
                    break;
                case OP_DETACH:
                    mManager.attachFragment(f);
                    break;
                case OP_ATTACH:
                    mManager.detachFragment(f);
                    break;
            }
        }
    }
}
