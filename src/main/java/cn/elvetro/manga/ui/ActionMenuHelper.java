package cn.elvetro.manga.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The detail screen's action menu, opened with the menu key: download chapters, or open the
 * author's works.
 */
class ActionMenuHelper implements View.OnClickListener {
    final ActivityDetail2 activity;
    private final PopupWindow popup;
    private final TextView downloadItem;
    private final TextView authorItem;

    ActionMenuHelper(ActivityDetail2 activity) {
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        downloadItem = createItem(layout, activity.getString(R.string.common_download));
        authorItem = createItem(layout, "");
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    private TextView createItem(LinearLayout layout, String text) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(Color.BLACK);
        item.setPadding(40, 30, 40, 30);
        item.setOnClickListener(this);
        layout.addView(item);
        return item;
    }

    void toggle() {
        if (!dismiss()) {
            authorItem.setText(activity.authorText.getText());
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * Returns whether the menu was showing.
     */
    boolean dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        if (v == downloadItem) {
            activity.showDownloadView();
        } else if (v == authorItem) {
            ActivityDetail2.openAuthor(activity, activity.authorText.getText().toString());
        }
    }
}
