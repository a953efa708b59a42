/*
 * Callback through which a host reports that a page became shown or hidden.
 */
package cn.elvetro.manga.md.fragment;

public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
