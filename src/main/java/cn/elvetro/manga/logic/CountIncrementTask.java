/*
 * Runs as a Runnable against an ad record store: it reads one record's stats, increments its
 * display or click counter, and writes both counters back.
 */
package cn.elvetro.manga.logic;

class CountIncrementTask implements Runnable {
    final AdRecordStore owner;
    final int dirId;
    final int action;
    final int slot;

    CountIncrementTask(AdRecordStore store, int recordId, int recordType, int anchorId) {
        owner = store;
        dirId = recordId;
        action = recordType;
        slot = anchorId;
    }

    @Override
    public void run() {
        AdStat stat = owner.queryRecord(dirId);
        // Action 0 counts a display and 1 counts a click; any other action saves the counts
        // unchanged.
        if (action == 0) ++stat.displayCount;
        if (action == 1) ++stat.clickCount;
        AdRecordStore.saveRecord(owner, dirId, slot, stat.displayCount, stat.clickCount);
    }
}
