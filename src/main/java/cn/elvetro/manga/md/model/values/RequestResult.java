package cn.elvetro.manga.md.model.values;

import android.content.Intent;

/**
 * Bundles the request code, result code and Intent of an activity result. The Intent may be null,
 * as Android allows for results.
 */
public class RequestResult {
    public int requestCode;
    public int resultCode;
    public Intent data;

    public RequestResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
