package cn.elvetro.manga.logic;

/**
 * Owner of a batch load.
 */
class LoadHost {
    /**
     * Told when the user dismisses the partial-failure dialog of a batch load.
     */
    interface FinishCallback {
        void onCancel();
    }
}
