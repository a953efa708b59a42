/*
 * Callback that receives a status value and a message together with a comic's id, name and
 * summary.
 */
package cn.elvetro.manga.logic;

public interface ResultCallback2 {
    void onResult(int success, String msg, int comicid, String comicName, String summary);
}
