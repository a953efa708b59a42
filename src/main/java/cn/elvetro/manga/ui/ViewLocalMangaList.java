/*
 * Shows a list of manga locations, each a content URI or a file path, and supports an edit mode
 * for selecting and removing them. paths backs MangaAdapter directly and selectedPaths holds the
 * chosen entries in insertion order; each mutator calls notifyDataSetChanged so rows redraw. Every
 * row gets its own click handler: outside edit mode it opens ActivityLocalMangaDetail with the
 * path, inside it toggles selection and reports the count and whether every entry is selected. The
 * listener must be an ActivityLocalMangaList, since each use casts it to that class.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.support2.DocumentUtils;

import cn.elvetro.manga.download.activity.ActivityLocalMangaDetail;
import cn.elvetro.manga.download.activity.ActivityLocalMangaList;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ViewLocalMangaList extends ListView {
    private MangaAdapter adapter;
    /**
     * addPath and addPaths append without checking, so a path can appear more than once here.
     */
    private List<String> paths;
    /**
     * Insertion ordered, so getSelectedPaths yields entries in the order they were chosen.
     */
    private LinkedHashSet<String> selectedPaths;
    
    private SelectionListener listener;
    /**
     * When true, rows show a selected or unselected marker and clicks toggle selection instead of
     * opening details.
     */
    private boolean editable;

    public ViewLocalMangaList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paths = new ArrayList<>();
        this.selectedPaths = new LinkedHashSet<>();
        this.adapter = new MangaAdapter();
        setAdapter(adapter);
    }

    // ViewHolder pattern for list items
    private class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
    }

    // Adapter class for managing list view data
    private class MangaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths != null ? paths.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (paths != null && position >= 0 && position < paths.size()) {
                return paths.toArray()[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            if (paths != null && position >= 0 && position < paths.size()) {
                return position;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions outside paths get no view.
            if (paths == null || position < 0 || position >= paths.size()) {
                return null;
            }

            ViewHolder holder;
            View view = convertView;
            
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.local_filelist_item, null);
                holder.icon = view.findViewById(2131296946);
                holder.title = view.findViewById(R.id.filelist_item_title);
                holder.subtitle = view.findViewById(R.id.filelist_item_subtitle);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A new handler is attached on every bind, because a recycled view would otherwise
            // keep the position it was first built for.
            view.setOnClickListener(new ItemClickHandler(position));

            String path = paths.get(position);
            // Content URIs show the document's name with no subtitle; file paths show their last
            // segment as title and the path without a trailing separator as subtitle.
            if (DocumentUtils.isContentUri(path)) {
                Uri uri = Uri.parse(path);
                DocumentFile document = DocumentUtils.getDocumentFile(uri);
                holder.title.setText(document.getName());
                holder.subtitle.setVisibility(GONE);
            } else {
                String name;
                String directory = path;
                String separator = File.separator;
                
                // Example: "/" shows "<root>" with "/" as subtitle; "/sdcard/Manga/" gives title
                // "Manga" and subtitle "/sdcard/Manga"; "Manga", with no separator, is both title
                // and subtitle.
                if (separator.equals(path)) {
                    name = "<root>";
                } else {
                    String cleanPath = path.endsWith(separator) ? 
                            path.substring(0, path.length() - 1) : path;
                    int lastSeparatorIndex = cleanPath.lastIndexOf(separator);
                    
                    if (lastSeparatorIndex >= 0) {
                        name = cleanPath.substring(lastSeparatorIndex + 1, cleanPath.length());
                        directory = cleanPath;
                    } else {
                        name = cleanPath;
                        directory = cleanPath;
                    }
                }

                holder.title.setText(name);
                holder.subtitle.setText(directory);
                holder.subtitle.setVisibility(VISIBLE);
            }

            // Update selection indicator if in editing mode
            if (editable) {
                // The icon slot serves only as the selection marker and is hidden outside edit
                // mode.
                holder.icon.setVisibility(VISIBLE);
                if (selectedPaths.contains(path)) {
                    holder.icon.setImageResource(R.drawable.auto_overlay_selected192);
                } else {
                    holder.icon.setImageResource(R.drawable.auto_overlay_unselected192);
                }
            } else {
                holder.icon.setVisibility(GONE);
            }

            return view;
        }
    }

    // Click handler for list items
    private class ItemClickHandler implements View.OnClickListener {
        private int position;

        public ItemClickHandler(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            // The path is read at click time from the position captured when the row was bound.
            String path = (String) paths.toArray()[position];

            if (!editable) {
                // Not in editing mode - open detail view
                if (listener != null) {
                    // listener is cast to ActivityLocalMangaList, so any other SelectionListener
                    // would throw a ClassCastException here.
                    ActivityLocalMangaList activity = (ActivityLocalMangaList) listener;
                    Intent intent = new Intent(activity, ActivityLocalMangaDetail.class);
                    intent.putExtra("path_key", path);
                    activity.startActivity(intent);
                }
                return;
            }

            // In editing mode - handle selection
            if (selectedPaths.contains(path)) {
                deselectPath(path);
                if (listener != null) {
                    ((ActivityLocalMangaList) listener).updateSelectionState(
                        selectedPaths.size(),
                        selectedPaths.size() == paths.size()
                    );
                }
            } else {
                selectPath(path);
                if (listener != null) {
                    ((ActivityLocalMangaList) listener).updateSelectionState(
                        selectedPaths.size(),
                        selectedPaths.size() == paths.size()
                    );
                }
            }
        }
    }

    // Add a single path to the list
    public void addPath(String path) {
        paths.add(path);
        adapter.notifyDataSetChanged();
    }

    // Add multiple paths to the list
    public void addPaths(Set<String> pathsToAdd) {
        paths.addAll(pathsToAdd);
        adapter.notifyDataSetChanged();
    }

    // Start editing mode with an empty selection
    public void startEditing() {
        editable = true;
        selectedPaths.clear();
        adapter.notifyDataSetChanged();
        
        // Reports 0 with true when paths is empty, otherwise 0 with false.
        if (listener != null) {
            ((ActivityLocalMangaList) listener).updateSelectionState(
                selectedPaths.size(),
                selectedPaths.size() == paths.size()
            );
        }
    }

    public LinkedHashSet<String> getPaths() {
        // Returns a copy, so changing it does not touch the list; a path stored more than once
        // appears once.
        return new LinkedHashSet<>(paths);
    }

    public LinkedHashSet<String> getSelectedPaths() {
        // Returns the live set, not a copy; changes to it alter the selection but do not redraw
        // rows.
        return selectedPaths;
    }

    // Remove selected items from the list
    public void deleteSelected() {
        // removeAll drops every occurrence of each selected path from paths before the selection
        // is emptied.
        paths.removeAll(selectedPaths);
        selectedPaths.clear();
        adapter.notifyDataSetChanged();
    }

    // Select all items
    public void selectAll() {
        // Also turns on edit mode, and adds to any current selection rather than replacing it.
        editable = true;
        selectedPaths.addAll(paths);
        adapter.notifyDataSetChanged();
        
        if (listener != null) {
            ((ActivityLocalMangaList) listener).updateSelectionState(
                selectedPaths.size(),
                selectedPaths.size() == paths.size()
            );
        }
    }

    // Select a specific path
    public void selectPath(String path) {
        // Does not notify the listener; ItemClickHandler reports the new count itself after
        // calling this.
        selectedPaths.add(path);
        adapter.notifyDataSetChanged();
    }

    // Deselect a specific path
    public void deselectPath(String path) {
        selectedPaths.remove(path);
        adapter.notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        adapter.notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    // Listener interface for selection changes
    public interface SelectionListener {
    }
}
