/*
 * On an item click, dismisses the owning dialog first. About 20 ms later, on the current thread's
 * looper, it sends the chosen item's type to the dialog's host, if one is set.
 */
package cn.elvetro.manga.ui;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

class ItemClickDelayListener implements AdapterView.OnItemClickListener {

    final ItemListDialog owner;

    ItemClickDelayListener(ItemListDialog itemListDialog) {
        this.owner = itemListDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        this.owner.dismiss();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (owner.host != null)
                    owner.host.onIndexChanged(owner.items.get(position).type);
            }
        }, 20);
    }
}
