/*
 * Adapts an RxJava Observer to ResultCallback2, reporting true when the stream completes and false
 * when it errors; emitted items and the subscription are ignored.
 */
package app.support2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class ObserverCallback implements Observer<Object> {
    final ResultCallback2 callback;
    ObserverCallback(ResultCallback2 callback){
        this.callback = callback;
    }
    @Override
    public void onError(Throwable t) {
        callback.onResult(false);
    }

    @Override
    public void onComplete() {
        callback.onResult(true);
    }

    @Override
    public void onNext(Object tObject) {

    }

    @Override
    public void onSubscribe(Disposable d) {

    }
}
