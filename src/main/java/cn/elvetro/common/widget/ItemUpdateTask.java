package cn.elvetro.common.widget;

/**
 * Runs on the view's handler: puts the item at row index, replacing the row that is there or
 * adding a new last row, and redraws the list.
 */
class ItemUpdateTask implements Runnable {
    final ViewNetConnectTest view;
    final ViewNetConnectTest.StatusItem item;
    final int index;

    ItemUpdateTask(ViewNetConnectTest view, ViewNetConnectTest.StatusItem item, int index) {
        this.view = view;
        this.item = item;
        this.index = index;
    }

    @Override
    public void run() {
        if (index < view.items.size()) {
            view.items.set(index, item);
        } else {
            view.items.add(item);
        }
        view.adapter.notifyDataSetChanged();
    }
}
