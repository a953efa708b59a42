/*
 * Callback that reports only whether an operation succeeded, with no other result.
 */
package app.support2;

public interface ResultCallback2 {
    public void onResult(boolean isSuccess);
}
