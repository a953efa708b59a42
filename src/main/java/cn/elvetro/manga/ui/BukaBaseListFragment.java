/*
 * Fragment that shows a ViewSimpleNetList with an empty view and acts as the list's request
 * callback. onCreateView inflates the layout, sets up the list and attaches the empty view, the
 * click listeners and this callback. onDestroyView releases the list. The default callback methods
 * return null and the click hooks do nothing, so subclasses fill them in.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.logic.StatusResult;

public class BukaBaseListFragment extends Fragment implements ViewSimpleNetList.RequestCallback {
    /**
     * Set in onCreateView; netList and rootView go back to null in onDestroyView, while emptyView
     * keeps its old value.
     */
    ViewSimpleNetList netList;
    EmptyView emptyView;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.netpullfresh_list_smaill_empty_unclickable_fresh_view, container, false);
        netList = (ViewSimpleNetList) rootView.findViewById(android.R.id.list);
        // The list is initialised before listeners and the callback are attached to it.
        netList.initListView(null);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty);
        // The ListView shows this view whenever its adapter is empty.
        netList.getListView().setEmptyView(emptyView);
        netList.setOnItemClickListener(itemClickListener);
        netList.setOnItemLongClickListener(itemLongClickListener);
        netList.setRequestCallback(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;

        // The list is released before the field is cleared.
        netList.release();
        netList = null;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView list = (ListView) parent;
            // The position, id and clicked view are not passed on, so the hook gets no item
            // details.
            onListItemClick();
        }

    };

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ListView list = (ListView) parent;
            // Returning true marks the long click as handled; the default hook returns false.
            return onListItemLongClick();
        }
    };


    @Override
    public Object getItem2(int position) {
        return null;
    }

    @Override
    public StatusResult parseResponse(Object response) {
        return null;
    }


    public void onListItemClick() {
    }

    public boolean onListItemLongClick() {
        return false;
    }

}
