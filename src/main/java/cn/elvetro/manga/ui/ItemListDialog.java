package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.elvetro.manga.logic.IndexListener;

/**
 * Menu dialog: a list of items, each an icon with a label; picking one hands the item's type to
 * the host.
 */
public class ItemListDialog extends Dialog {

    static class MenuItem {
        int type;
        int textId;
        int iconId;
    }

    IndexListener host;
    List<MenuItem> items = new ArrayList<MenuItem>();
    private ItemAdapter adapter = new ItemAdapter();

    public ItemListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickDelayListener(this));
        setContentView(listView);
        setCanceledOnTouchOutside(true);
    }

    public void setHost(IndexListener host) {
        this.host = host;
    }

    public void addItem(int type, int textId, int iconId) {
        MenuItem item = new MenuItem();
        item.type = type;
        item.textId = textId;
        item.iconId = iconId;
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public void showMenu() {
        show();
    }

    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(getContext());
                int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
                textView.setPadding(padding, padding, padding, padding);
                textView.setCompoundDrawablePadding(padding);
            }
            MenuItem item = items.get(position);
            textView.setText(item.textId);
            textView.setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, 0, 0);
            return textView;
        }
    }
}
