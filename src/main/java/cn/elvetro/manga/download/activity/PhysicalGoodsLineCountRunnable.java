package cn.elvetro.manga.download.activity;

/**
 * Shows the expand icon only when the description has more than 5 lines; 0 is View.VISIBLE and 8
 * is View.GONE. getLineCount needs a finished layout.
 */
class PhysicalGoodsLineCountRunnable implements Runnable {
    final ActivityPhysicalGoods activity;

    PhysicalGoodsLineCountRunnable(ActivityPhysicalGoods activityPhysicalGoods) {
        this.activity = activityPhysicalGoods;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.expandIcon.setVisibility(this.activity.descText.getLineCount() > 5 ? 0 : 8);
    }
}
