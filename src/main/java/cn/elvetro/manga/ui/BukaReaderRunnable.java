package cn.elvetro.manga.ui;

/**
 * Runs when the reader has stayed in the background for a while: it drops the reader's cached
 * snapshot and share data.
 */
class BukaReaderRunnable implements Runnable {
    final ActivityBukaReader reader;

    BukaReaderRunnable(ActivityBukaReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.releaseCache();
    }
}
