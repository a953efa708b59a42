package cn.elvetro.manga.md.fragment;

/**
 * What VisibilityTracker reads from the panel it times.
 */
public interface PanelCallback {
    boolean isUserVisible();

    String getSimpleTag();
}
