package app.support2;

/**
 * One progress report of FileDeleteTask: type 0 total, 1 deleted count, 2 cancelled, 3 file
 * about to be deleted (value the path, extra "true" for a directory).
 */
class DeleteProgress {
    public int type;
    public String value;
    public String extra;

    DeleteProgress(int type, String value) {
        this.type = type;
        this.value = value;
    }

    DeleteProgress(int type, String value, String extra) {
        this.type = type;
        this.value = value;
        this.extra = extra;
    }
}
