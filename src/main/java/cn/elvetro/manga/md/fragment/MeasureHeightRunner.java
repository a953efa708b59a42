package cn.elvetro.manga.md.fragment;

/** Copies the floating button's measured height into the fragment's slide distance. */
class MeasureHeightRunner implements Runnable {
    final FragmentDiscovery discoveryFragment;

    MeasureHeightRunner(FragmentDiscovery discoveryFragment) {
        this.discoveryFragment = discoveryFragment;
    }

    @Override
    public void run() {
        // Must run after layout, since the measured height is zero until the button has been
        // measured.
        discoveryFragment.slideDistance = discoveryFragment.floatingButton.getMeasuredHeight();
    }
}
