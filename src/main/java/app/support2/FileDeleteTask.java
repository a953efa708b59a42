/*
 * Deletes a set of paths, going into real directories, and reports progress to a Listener.
 * doInBackground runs deleteRecursive over every path twice: first a counting pass that only
 * totals the entries, then a deleting pass that removes them. Progress goes out as DeleteProgress
 * items whose type selects the callback in onProgressUpdate: 0 is the total, 1 the running deleted
 * count, 2 finished with a cancel flag, and 3 the path about to be removed with its directory
 * flag. Paths that File.delete refused collect in failedPaths, which each onFinished call
 * receives.
 */
package app.support2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileDeleteTask extends ThreadPoolTask {
    private String[] paths;
    private Listener listener;
    private int deletedCount = 0;
    private ArrayList<String> failedPaths = new ArrayList<String>();

    public FileDeleteTask(String[] paths, Listener listener) {
        this.paths = paths;
        this.listener = listener;
    }

    /**
     * A file counts as a link when its canonical path differs from its absolute path once the
     * parent is resolved, so links in ancestor directories don't count. If canonicalizing fails,
     * the file is treated as a link and not entered.
     */
    private static boolean isSymlink(File file) {
        try {
            File parent = file.getParentFile();
            File candidate = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
            return !candidate.getCanonicalFile().equals(candidate.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }
    private int deleteRecursive(String path, boolean really) {
        int count = 0;

        if (path == null)
            return 0;

        File file = new File(path);

        if (!file.exists())
            return 0;

        // Children are handled before the entry itself, so a directory is already empty when its
        // own delete runs; a directory with two files counts 3.
        if (file.isDirectory() && !isSymlink(file)) {
            File[] tree = file.listFiles();
            if (tree != null) {
                for (int i = 0; i < tree.length; ++i) {
                    count += deleteRecursive(tree[i].getAbsolutePath(), really);
                }
            }
        }

        count ++;

        if (really) {
            // Once the task is cancelled, each entry visited after that publishes a cancel notice
            // and skips its delete.
            if (isCancelled()) {
                publishProgress(new DeleteProgress[]{new DeleteProgress(2, "true")});
                return 0;
            }

            // isDirectory is read before the delete, while the entry still exists.
            publishProgress(new DeleteProgress[]{new DeleteProgress(3, file.getAbsolutePath(), file.isDirectory() ? "true" : "false")});

            if (!file.delete()) {
                failedPaths.add(path);
            }

            // The count rises on failed deletes too, so it counts attempts.
            deletedCount ++;
            publishProgress(new DeleteProgress[]{new DeleteProgress(1, Integer.toString(deletedCount))});
        }

        return count;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (paths != null) {
            int total = 0;

            for (String row : paths) {
                total += deleteRecursive(row, false);
            }

            publishProgress(new DeleteProgress[]{new DeleteProgress(0, Integer.toString(total))});

            if (isCancelled()) {
                publishProgress(new DeleteProgress[]{new DeleteProgress(2, "true")});
            } else {
                for (String s : paths) {
                    deleteRecursive(s, true);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute((Void) o);
        if (listener != null)
            listener.onFinished(false, failedPaths);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate((DeleteProgress[]) values);

        if (listener != null) {
            switch (((DeleteProgress) values[0]).type) {
                case 0:
                    listener.onTotal(Integer.valueOf(((DeleteProgress) values[0]).value));
                    break;
                case 1:
                    listener.onDeletedCount(Integer.valueOf(((DeleteProgress) values[0]).value));
                    break;
                case 2:
                    listener.onFinished(Boolean.valueOf(((DeleteProgress) values[0]).value), failedPaths);
                    break;
                case 3:
                    listener.onFileDeleted((((DeleteProgress) values[0]).value), Boolean.valueOf(((DeleteProgress) values[0]).extra));
                    break;
            }
        }
    }

    public interface Listener {
        public void onTotal(int total);

        public void onDeletedCount(int deletedCount);

        public void onFileDeleted(String path, boolean isDir);

        public void onFinished(boolean isCanceled, ArrayList<String> failedPaths);
    }
}
