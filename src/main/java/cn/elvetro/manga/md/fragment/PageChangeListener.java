package cn.elvetro.manga.md.fragment;

/**
 * Callback that gets the page moved from and the page moved to, as ints.
 */
public interface PageChangeListener {

    public void onPageChanged(int from, int to);
}
