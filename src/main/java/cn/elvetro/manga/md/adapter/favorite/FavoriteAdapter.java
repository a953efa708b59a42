/*
 * Backs a RecyclerView list of favorites. The list can hold a placeholder row, a top section of up
 * to three entries padded with spacer rows, and a favorites section of chapter states sorted into
 * buckets. Public methods queue tasks on a single-thread executor, so updates apply one at a time
 * in submission order. A task edits topItems, favoriteItems and the titles cache, then sortItems
 * and refreshList rebuild the rows, diff them against shownItems and post one runnable that swaps
 * items and dispatches the changes. removeMangaItem instead edits items inside its own posted
 * runnable and sends per-row notifications.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.util.SparseArray;

import androidx.recyclerview.widget.DiffUtil;

import cn.elvetro.manga.logic.ChapterInfo2;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.ReadProgress2;
import cn.elvetro.manga.md.model.matchers.ChapterState;
import cn.elvetro.manga.md.model.matchers.ClassMatcher;
import cn.elvetro.manga.md.model.matchers.ItemKey;
import cn.elvetro.manga.md.model.matchers.ItemState;
import cn.elvetro.manga.md.model.matchers.SpacerItem;

import app.support.AppConstants;

import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * FavoriteMenu casts its listener to this class to queue deleteManga, so this is the callback type
 * that menu expects.
 */
public class FavoriteAdapter extends com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter<List<Object>>
        implements FavoriteMenu.FavoriteCallback {
    /**
     * The same list object is handed to the base adapter in the constructor, so edits made in
     * place inside the posted runnables are what the RecyclerView renders.
     */
    private List<Object> items = new ArrayList<>();
    // Rows as last built on the executor thread; items matches it once the posted swaps have run.
    private List<Object> shownItems = new ArrayList<>();

    /**
     * Top-section entries, rebuilt by applyFavorites and capped at three.
     */
    private List<ItemState> topItems = new ArrayList<>();
    /**
     * Chapter states in display order after sortItems; refreshList writes each one's index into
     * progressTotal.
     */
    private List<ChapterState> favoriteItems = new ArrayList<>();
    /**
     * Caches text by manga id so applyFavorites can restore summaries after a full reload; filled
     * by applyTitles (notes) and addMangaItems (titles).
     */
    private SparseArray<String> titles = new SparseArray<>();

    /**
     * One worker thread, so a task never overlaps another and later tasks see the state earlier
     * ones left behind.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public FavoriteAdapter() {
        super();
        com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager<List<Object>> manager =
                new com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager<>();
        // View types 1 to 5 are fixed, and false keeps a later registration from replacing a
        // delegate on the same type.
        manager.addDelegate(1, false, new PlaceholderAdapterDelegate());
        manager.addDelegate(2, false, new TitleAdapterDelegate());
        manager.addDelegate(3, false, new HistoryAdapterDelegate());
        manager.addDelegate(4, false, new FavoriteAdapterDelegate(this));
        manager.addDelegate(5, false, new SpacerAdapterDelegate());

        delegatesManager = manager;

        // Passing the field rather than a copy is what lets later in-place swaps reach the base
        // adapter.
        setItems(items);
    }

    /**
     * Each task class below wraps one private method so that it can be queued on the executor.
     */
    private class RemoveMangasTask implements Runnable {
        private List<Integer> mangaIds;

        public RemoveMangasTask(List<Integer> mangaIds) {
            this.mangaIds = mangaIds;
        }

        @Override
        public void run() {
            removeMangaItems(mangaIds);
        }
    }

    private class AddMangasTask implements Runnable {
        private SparseArray<ChapterInfo2> infos;

        public AddMangasTask(SparseArray<ChapterInfo2> infos) {
            this.infos = infos;
        }

        @Override
        public void run() {
            addMangaItems(infos);
        }
    }

    private class UpdateStatesTask implements Runnable {
        private SparseArray<ReadProgress2> states;

        public UpdateStatesTask(SparseArray<ReadProgress2> states) {
            this.states = states;
        }

        @Override
        public void run() {
            applyStates(states);
        }
    }

    private class RemoveMangaTask implements Runnable {
        private int mangaId;

        public RemoveMangaTask(int mangaId) {
            this.mangaId = mangaId;
        }

        @Override
        public void run() {
            removeMangaItem(mangaId);
        }
    }

    private class UpdateTitlesTask implements Runnable {
        private SparseArray<MangaHistoryDao.HistoryRecord> titleMap;

        public UpdateTitlesTask(SparseArray<MangaHistoryDao.HistoryRecord> titleMap) {
            this.titleMap = titleMap;
        }

        @Override
        public void run() {
            applyTitles(titleMap);
        }
    }

    private class ReloadFavoritesTask implements Runnable {
        private List<MangaHistoryDao.HistoryRecord> newFavorites, topFavorites;

        public ReloadFavoritesTask(List<MangaHistoryDao.HistoryRecord> newFavorites,
                                   List<MangaHistoryDao.HistoryRecord> topFavorites) {
            this.newFavorites = newFavorites;
            this.topFavorites = topFavorites;
        }

        @Override
        public void run() {
            applyFavorites(newFavorites, topFavorites);
        }
    }

    /**
     * Splits favoriteItems into four buckets and rebuilds it in bucket order. Only the first
     * bucket is sorted. Collections.sort is stable and the other buckets are appended in the order
     * they were collected, so entries in those keep their previous relative order.
     */
    private void sortItems() {
        List<ChapterState> data = new ArrayList<>();
        List<ChapterState> ordered = new ArrayList<>();
        List<ChapterState> progresses = new ArrayList<>();
        List<ChapterState> tops = new ArrayList<>();
        List<ChapterState> favorites = new ArrayList<>();
        for (ChapterState state: favoriteItems) {
            if (state.favorited) {
                favorites.add(state);
            } else {
                int status = state.getStatusText();
                int type = 0, pageType = 0;
                type = BukaUtils.getFuncType(status);
                int progress = state.getProgressText();
                pageType = BukaUtils.getFuncType(progress);
                // Only entries where BukaUtils.getFuncType gives 1 or 2 for both the status and
                // the progress value are compared further; anything else lands in the third
                // bucket.
                if ((type == 1 || type == 2) &&
                        (pageType == 1 || pageType == 2)) {
                    // The low 16 bits are compared as counts. For example, with equal types, a
                    // status of 3 against a progress of 7 goes to progresses, while 7 against 3
                    // goes to ordered. Differing types always go to progresses.
                    if (type != pageType || (status & 0xFFFF) < (progress & 0xFFFF)) {
                        progresses.add(state);
                    } else {
                        ordered.add(state);
                    }
                } else {
                    tops.add(state);
                }
            }
        }

        // entries whose status is behind their progress come first, ordered by the comparator
        Collections.sort(progresses, new ItemOrderComparator());
        // Final order is the sorted progresses, then ordered, then the third bucket, with
        // favorited entries last.
        data.addAll(progresses);
        data.addAll(ordered);
        data.addAll(tops);
        data.addAll(favorites);

        favoriteItems.clear();
        favoriteItems.addAll(data);
    }

    /**
     * Builds the complete row list from topItems and favoriteItems and hands the UI thread both
     * the new rows and the diff computed against the previous build.
     */
    private void refreshList() {
        List<Object> origin = shownItems;
        List<Object> newItems = new ArrayList<>();
        // The placeholder row appears only when both sections are empty, so the list never ends up
        // with zero rows.
        if (this.topItems.isEmpty() && this.favoriteItems.isEmpty()) {
            newItems.add(new ClassMatcher());
        }

        if (!this.topItems.isEmpty()) {
            ItemKey key = new ItemKey();
            key.id = 2131690333;
            key.hasMore = true;
            key.index = 2131690445;
            key.value = 33;
            key.selected = true;
            newItems.add(key);
            newItems.addAll(this.topItems);
            // Pads the top section to a multiple of three. With 2 entries, 3 - 2 % 3 = 1 spacer is
            // added; with 1 entry, 2 spacers; with 3 entries, none.
            if (this.topItems.size() % 3 != 0) {
                int count = 3 - this.topItems.size() % 3;
                for (int i = 0; i < count; i++) {
                    SpacerItem item = new SpacerItem();
                    item.highlighted = true;
                    newItems.add(item);
                }
            }
        }

        if (!this.favoriteItems.isEmpty()) {
            ItemKey key = new ItemKey();
            key.id = 2131690447;
            key.hasMore = false;
            key.selected = false;
            // empty is true only when this header is the first row, meaning there is no top
            // section above it.
            key.empty = newItems.isEmpty();
            newItems.add(key);

            boolean locked = false;
            // progressTotal is reset to each entry's current position on every rebuild;
            // removeMangaItem relies on this when it decrements the later entries.
            for (int i = 0; i < this.favoriteItems.size(); i++) {
                ChapterState item = favoriteItems.get(i);
                item.progressTotal = i;
                locked = locked || item.locked;
            }

            // A single locked entry is enough to switch the header into its alternate form.
            if (locked) {
                key.hasMore = true;
                key.enabled = true;
                key.index = 2131689569;
                key.value = 31;
            }
            newItems.addAll(this.favoriteItems);
        }

        // Runs on the executor thread, so the diff work stays off the UI thread. shownItems is
        // replaced right after, so the next rebuild diffs against these rows.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new FavoriteDiffCallback(
                this, origin, newItems));
        shownItems = newItems;

        // The diff was calculated against origin, the rows items holds once earlier posted swaps
        // have run. Mutating items before the
        // UI thread runs would break the diff, so the swap and the dispatch happen together here.
        AppConstants.runOnUiThread(() -> {
            items.clear();
            items.addAll(newItems);
            result.dispatchUpdatesTo(this);
        });
    }

    /**
     * Replaces both sections. If a callback is given, it reaches the UI thread only after the
     * reload's row swap has been posted.
     */
    public void loadFavorites(List<MangaHistoryDao.HistoryRecord> newFavorites,
                              List<MangaHistoryDao.HistoryRecord> topFavorites, Runnable callback)
    {
        executor.submit(new ReloadFavoritesTask(newFavorites, topFavorites));
        // queued after the reload, whose list swap is posted first, so it sees the new items
        if (callback != null) {
            executor.submit(() -> AppConstants.runOnUiThread(callback));
        }
    }

    public void addMangas(SparseArray<ChapterInfo2> infos)
    {
        // Empty input queues nothing; the same early exit appears in removeMangaIds, updateStates
        // and updateTitles.
        if (infos.size() > 0) {
            executor.submit(new AddMangasTask(infos));
        }
    }

    public void removeMangaIds(List<Integer> mangaIds) {
        if (mangaIds.isEmpty()) {
            return;
        }

        executor.submit(new RemoveMangasTask(mangaIds));
    }

    public void updateStates(SparseArray<ReadProgress2> states) {
        if (states.size() == 0) {
            return ;
        }

        executor.submit(new UpdateStatesTask(states));
    }

    public void updateTitles(SparseArray<MangaHistoryDao.HistoryRecord> titleMap) {
        if (titleMap.size() > 0) {
            executor.submit(new UpdateTitlesTask(titleMap));
        }
    }

    /**
     * Reads items, which is changed only inside runnables posted through
     * AppConstants.runOnUiThread. It collects the ids of ChapterState rows in display order and
     * trims the array to the count found; for example, a header followed by states 7 and 9 gives
     * {7, 9}.
     */
    public int[] getMangaIds() {
        int[] ids = new int[items.size()];
        int i = 0;
        for (Object o : items) {
            if (o instanceof ChapterState) {
                ids[i++] = ((ChapterState) o).id;
            }
        }

        int[] shortIds = new int[i];
        System.arraycopy(ids, 0, shortIds, 0, i);

        return shortIds;
    }

    /**
     * Scans from the end because refreshList appends the chapter states after every other row, so
     * any state present is usually reached in the first few steps.
     */
    public boolean hasMangaItems() {
        boolean hasManga = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof ChapterState) {
                hasManga = true;
                break;
            }
        }

        return hasManga;
    }

    /**
     * Queues a single-item removal that animates through per-row notifications instead of a full
     * diff.
     */
    public void deleteManga(int mangaId) {
        executor.submit(new RemoveMangaTask(mangaId));
    }

    /**
     * Rebuilds both sections from records. Top entries take their position as count, and favorites
     * take their summary from the titles cache. SparseArray.get returns null for an id not yet
     * cached.
     */
    private void applyFavorites(List<MangaHistoryDao.HistoryRecord> newFavorites,
                                List<MangaHistoryDao.HistoryRecord> topFavorites) {
        topItems.clear();
        for (int i = 0, size = topFavorites.size(); i < size; i++ ) {
            // Only the first three top records are used; any further records are ignored.
            if (i >= 3) {
                break;
            }

            MangaHistoryDao.HistoryRecord history = topFavorites.get(i);
            ItemState topState = new ItemState(history);
            topState.selected = true;
            topState.count = i;
            topItems.add(topState);
        }

        favoriteItems.clear();
        for (int i = 0, size = newFavorites.size(); i < size; i++) {
            ChapterState chapterState = new ChapterState(newFavorites.get(i));
            chapterState.setSummary(titles.get(chapterState.id));
            favoriteItems.add(chapterState);
        }

        sortItems();
        refreshList();
    }

    /**
     * Copies notes into the cache for every matching id, but re-sorts and rebuilds rows only when
     * at least one updateFrom reports a change.
     */
    private void applyTitles(SparseArray<MangaHistoryDao.HistoryRecord> titleMap) {
        boolean hasUpdated = false;
        for (int i = 0; i < favoriteItems.size(); i++) {
            ChapterState state = favoriteItems.get(i);
            int index = titleMap.indexOfKey(state.id);
            if (index >= 0) {
                MangaHistoryDao.HistoryRecord record = titleMap.valueAt(index);
                // updateFrom is placed before the || so it still runs for every match after
                // hasUpdated becomes true.
                hasUpdated = state.updateFrom(record) || hasUpdated;
                titles.put(state.id, record.note);
            }
        }

        if (hasUpdated) {
            sortItems();
            refreshList();
        }
    }

    /**
     * The ids go into a HashSet for constant-time lookup, and duplicate ids are harmless. When
     * nothing matches, no rebuild is done.
     */
    private void removeMangaItems(List<Integer> mangaIds) {
        HashSet<Integer> ids = new HashSet<>(mangaIds);

        boolean removed = false;
        Iterator<ChapterState> iterator = favoriteItems.iterator();
        while (iterator.hasNext()) {
            ChapterState state = iterator.next();
            if (ids.contains(state.id)) {
                removed = true;
                iterator.remove();
            }
        }

        if (removed) {
            sortItems();
            refreshList();
        }
    }

    /**
     * Removal keeps the remaining order, so no re-sort or diff is needed. If the id is absent,
     * nothing changes and no notifications are sent.
     */
    private void removeMangaItem(int mangaId) {
        boolean found = false;
        Iterator<ChapterState> states = favoriteItems.iterator();
        while (states.hasNext()) {
            ChapterState favorite = states.next();
            // Later entries move up by one, so their progressTotal is decremented to keep it equal
            // to their index.
            if (found) {
                favorite.progressTotal--;
            } else if (favorite.id == mangaId) {
                found = true;
                states.remove();
                // shownItems is swapped for a copy without the removed state, so the next
                // refreshList diffs against the rows items will hold once the runnable below has
                // run.
                shownItems = new ArrayList<>(shownItems);
                shownItems.remove(favorite);
            }
        }

        // Walks items while tracking each row's position. For items [header, A(5), B(8), C] and
        // mangaId 5, A is removed at position 1, then position steps back so B is notified at 1
        // and C at 2, their new indices.
        AppConstants.runOnUiThread(() -> {
            int position = 0;
            boolean ordered = false;
            List<Object> list = items;
            Iterator<Object> iterator = list.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof ChapterState) {
                    ChapterState state = (ChapterState) item;
                    if (ordered) {
                        final int current = position;
                        AppConstants.runOnUiThread(
                                new NotifyItemChangedRunnable(this, current));
                    } else if (state.id == mangaId) {
                        ordered = true;
                        final int current = position;
                        // This edits items on the UI thread, together with the notifications.
                        iterator.remove();
                        notifyItemRemoved(current);
                        --position;
                    }
                }

                ++position;
            }
        });
    }

    /**
     * Updates existing states from matching infos, then adds the rest as new states, and finally
     * re-sorts and rebuilds the rows.
     */
    private void addMangaItems(SparseArray<ChapterInfo2> infos)
    {
        for (ChapterState state: favoriteItems) {
            int index = infos.indexOfKey(state.id);
            if (index >= 0) {
                ChapterInfo2 info = infos.valueAt(index);
                state.update(info);

                titles.put(info.mangaId, info.title);
                // This removes the entry from the caller's SparseArray, so the loop below sees
                // only ids not already in the list.
                infos.removeAt(index);
            }
        }

        // SparseArray iterates keys in ascending order and each new state is inserted at index 0,
        // so ids 3 and 10 end up as [10, 3, ...] before sortItems runs.
        for (int i = 0; i < infos.size(); i++) {
            ChapterInfo2 info = infos.valueAt(i);
            ChapterState state = new ChapterState(info);
            titles.append(info.mangaId, info.title);
            favoriteItems.add(0, state);
        }

        sortItems();
        refreshList();
    }

    /**
     * Compares items by the ratio of (status+1) to (progress+1) through cross-multiplication. The
     * higher ratio always comes first. equals always returns false,
     * so no two comparators are ever equal.
     */
    class ItemOrderComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            ChapterState stateLhs = (ChapterState) lhs;
            ChapterState stateRhs = (ChapterState) rhs;

            int lhsType = stateLhs.getStatusText();
            int lhsChapter = (lhsType & 0xFFFF) + 1;

            int lhsProgress = stateLhs.getProgressText();
            int lhsPage = (lhsProgress & 0xFFFF) + 1;

            int rhsType = stateRhs.getStatusText();
            int rhsChapter = (rhsType & 0xFFFF) + 1;

            int rhsProgress = stateRhs.getProgressText();
            int rhsPage = (rhsProgress & 0xFFFF) + 1;

            // Cross-multiplying compares (status+1)/(progress+1) without division. Example: lhs 2
            // of 9 gives 3/10, rhs 1 of 3 gives 2/4; then 3*4 = 12 and 2*10 = 20, diff is 8, and
            // rhs sorts first.
            int lhsProduct = lhsChapter * rhsPage;
            int rhsProduct = rhsChapter * lhsPage;
            int diff = lhsProduct == rhsProduct ? 0 : rhsProduct - lhsProduct;

            return diff;
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }
    }

    /**
     * These static wrappers run the private methods on the caller's thread, not through the
     * executor, and cast their raw arguments unchecked.
     */
    static void addMangaItems(FavoriteAdapter favoriteAdapter,
                              SparseArray infos) {
        favoriteAdapter.addMangaItems((SparseArray<ChapterInfo2>)infos);
    }

    static void applyFavorites(FavoriteAdapter favoriteAdapter,
                               List newFavorites,
                               List topFavorites) {
        favoriteAdapter.applyFavorites((List<MangaHistoryDao.HistoryRecord>)newFavorites, (List<MangaHistoryDao.HistoryRecord>)topFavorites);
    }

    static void applyStates(FavoriteAdapter favoriteAdapter,
                            SparseArray states) {
        favoriteAdapter.applyStates((SparseArray<ReadProgress2>)states);
    }

    /**
     * Unlike applyTitles, this always re-sorts and rebuilds, even when no id matched.
     */
    private void applyStates(SparseArray<ReadProgress2> states)
    {
        for (ChapterState item: favoriteItems) {
            int index = states.indexOfKey(item.id);
            if (index >= 0) {
                ReadProgress2 progress = states.valueAt(index);
                item.updateStatus(progress);
            }
        }

        sortItems();
        refreshList();
    }

    static void applyTitles(FavoriteAdapter favoriteAdapter,
                            SparseArray titleMap) {
        favoriteAdapter.applyTitles((SparseArray<MangaHistoryDao.HistoryRecord>)titleMap);
    }

    static void removeMangaItem(FavoriteAdapter favoriteAdapter,
                                int mangaId) {
        favoriteAdapter.removeMangaItem(mangaId);
    }

    static void removeMangaItems(FavoriteAdapter favoriteAdapter,
                                 List mangaIds) {
        favoriteAdapter.removeMangaItems((List<Integer>)mangaIds);
    }
}
