package cn.elvetro.manga.md.fragment;

/**
 * A page of the main screen's panel pager.
 */
public interface PagePanel {
    /**
     * Space taken by the host's bars; the bottom one is kept clear under the list.
     */
    void setBottomInset(int left, int top, int right, int bottom);

    void onPanelShown();

    /**
     * A pinned panel stays in place when the panels are rearranged.
     */
    boolean isPinned();

    String getSimpleTag();
}
