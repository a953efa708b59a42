package cn.elvetro.manga.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SearchFunction;
import cn.elvetro.manga.md.model.discover.group.GroupEntry;
import cn.elvetro.manga.md.model.discover.group.GroupListResponse;

/**
 * The function entries under the search box (func_getcategory); a tap opens the entry through
 * the search screen.
 */
public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener {
    private final ArrayList<SearchFunction> functions = new ArrayList<SearchFunction>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new FunctionLoadTask().execute();
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() instanceof SearchListener) {
            ((SearchListener) getActivity()).openFunction(functions.get(position));
        }
    }

    class FunctionLoadTask extends AsyncTask<Void, Void, GroupListResponse> {
        @Override
        protected GroupListResponse doInBackground(Void... params) {
            JSONObject cmd = new JSONObject();
            try {
                cmd.put("f", "func_getcategory");
            } catch (JSONException e) {
                return null;
            }
            return GroupListResponse.parseResponse(new MangaApi().postToServer(cmd.toString()));
        }

        @Override
        protected void onPostExecute(GroupListResponse response) {
            if (response == null || response.retCode != 0 || response.entries == null || adapter == null) {
                return;
            }
            functions.clear();
            adapter.clear();
            for (GroupEntry entry : response.entries) {
                SearchFunction func = new SearchFunction();
                func.func = entry.func;
                func.title = entry.groupName;
                func.param = entry.param;
                func.logoUrl = entry.logoUrl;
                func.supportSort = entry.supportSort;
                functions.add(func);
                adapter.add(entry.groupName);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
