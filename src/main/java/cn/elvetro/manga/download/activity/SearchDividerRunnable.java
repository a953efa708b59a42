/*
 * Shows the search suggestion popup and gives its list a divider.
 */
package cn.elvetro.manga.download.activity;

class SearchDividerRunnable implements Runnable {
    final ActivitySearch search;

    SearchDividerRunnable(ActivitySearch search) {
        this.search = search;
    }

    @Override
    public void run() {
        this.search.suggestionPopup.show();
        // The divider is set after show(), on the list view the popup holds at that point.
        this.search.suggestionPopup.getListView().setDivider(this.search.getResources().getDrawable(R.drawable.item_divider));
    }
}
