/*
 * Callback interface for progress updates and a final result with image data.
 */
package cn.elvetro.manga.logic;

public interface TaskCallback {

    public void onProgress(int type, int arg);

    public void onResult(int requestType, int errorCode, Object result, ImageSlot imgData, int nImgProgress);

}
