package cn.elvetro.manga.ui;

/**
 * Moves a page view on to its next band.
 */
class SlideTask implements Runnable {
    final SlideImageView view;

    SlideTask(SlideImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollToNextPage();
    }
}
