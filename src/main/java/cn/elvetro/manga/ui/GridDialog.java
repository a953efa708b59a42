package cn.elvetro.manga.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.elvetro.manga.logic.IndexListener;
import cn.elvetro.manga.logic.MenuItem2;

/**
 * Dialog showing menu items as a grid of icons with titles; a tapped item closes the dialog and
 * reports its id to the listener.
 */
class GridDialog extends Dialog implements AdapterView.OnItemClickListener {
    private final List<MenuItem2> items = new ArrayList<MenuItem2>();
    private final ItemAdapter adapter = new ItemAdapter();
    private IndexListener listener;

    GridDialog(Context context) {
        super(context);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        setContentView(gridView);
    }

    void setListener(IndexListener listener) {
        this.listener = listener;
    }

    void addItems(List<MenuItem2> menuItems) {
        items.addAll(menuItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            listener.onIndexChanged(items.get(position).id);
        }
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
            }
            MenuItem2 item = items.get(position);
            textView.setText(item.titleId);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, item.iconId, 0, 0);
            return textView;
        }
    }
}
