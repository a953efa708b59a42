// Stand-in for the ByteDance ad-download SDK's record database (app.download.db): told when the stored records have been read back.
package app.download.db;

public interface TaskCallback {
    void onComplete();
}
