package cn.elvetro.manga.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The menu of the main tab host, shown at the bottom by the menu key instead of the options
 * menu: settings and exit. Back closes it first.
 */
class PopupController implements AdapterView.OnItemClickListener {
    final ActivityMain activity;
    private PopupWindow popup;

    PopupController(ActivityMain activity) {
        this.activity = activity;
    }

    /** Opens the menu, or closes it when it is open. */
    final void updateMenu() {
        if (tryDismiss()) {
            return;
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{activity.getString(R.string.menu_setting), activity.getString(R.string.exitAll)}));
        list.setOnItemClickListener(this);
        popup = new PopupWindow(list, activity.getWindow().getDecorView().getWidth(),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** Closes the menu; false when it was not open. */
    final boolean tryDismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        tryDismiss();
        if (position == 0) {
            activity.navigate(7, "");
        } else {
            activity.showExitDialog();
        }
    }
}
