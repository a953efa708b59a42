package app.support2;

final class ObserverCallback implements g.a.e_2<Object> {
    final ResultCallback2 callback;
    ObserverCallback(ResultCallback2 callback){
        this.callback = callback;
    }
    /**
     * Maps an error to false and completion to true.
     */
    @Override
    public void a(Throwable t) {
        callback.onResult(false);
    }

    @Override
    public void onComplete() {
        callback.onResult(true);
    }

    /**
     * Items are ignored; only the terminal signal is reported.
     */
    @Override
    public void b(Object tObject) {

    }

    @Override
    public void d(g.a.h.b_2 d) {

    }
}
