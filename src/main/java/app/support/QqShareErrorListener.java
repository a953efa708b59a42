/*
 * QQ share callback that ignores completion and cancel. On error it shows a long toast of the
 * error code and message, joined by a comma.
 */
package app.support;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class QqShareErrorListener implements IUiListener {

    final Context context;

    QqShareErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object object) {
    }

    @Override
    public void onError(UiError e) {
        Toast.makeText(context, e.errorCode + "," + e.errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
    }
}
