package cn.elvetro.manga.ui;

/**
 * Calls of a page in the script web view to the app: the page is done, or sends a message of
 * a type.
 */
public interface JavaScriptCallback {
    void onFinish(String data);

    void onMsg(int type, String data);
}
