/*
 * Runnable that, when run, asks the reader activity to report its reading statistics.
 */
package cn.elvetro.manga.ui;

class ReaderStatRunnable implements Runnable {
    final ActivityBukaReader reader;

    ReaderStatRunnable(ActivityBukaReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        this.reader.reportReadStat();
    }
}
