/*
 * Carries the state of buying one chapter: ids, names, prices, balance, VIP data, a task prompt,
 * the coupon choice and unlock timing. It is filled field by field or from a Bundle, and
 * getPayAmount turns the RMB price into the charged amount.
 */
package cn.elvetro.manga.md.model;

import android.os.Bundle;

import cn.elvetro.manga.md.model.coupon.Coupon;

public class ChapterOrder implements Cloneable {
    public int mid;
    public int cid;
    public String chapterName;
    public String mangaName;
    public int priceBuka;
    public int priceRmb;
    public int originalPriceBuka;
    public int balance;
    public boolean superManga;
    public int vipStatus;
    public double vipDiscount;
    public String taskText;
    public int taskCtrlType;
    public String taskCtrlParam;
    public boolean showAutoPay;
    public int couponNum = 0;
    public Coupon selectedCoupon;
    public int remainingDays;
    public int waitDays;
    public boolean unlockable; // 可以解锁

    /**
     * Uses the selected coupon's ceiling discount on priceRmb when a coupon is set, then
     * multiplies by 10. For example, with no coupon and priceRmb 6 the result is 60.
     */
    public int getPayAmount() {
        int payRmb = selectedCoupon == null ? this.priceRmb : selectedCoupon.computeCeilDiscount(priceRmb);
        return payRmb * 10;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares selectedCoupon and the strings. A
     * caught exception leaves o null, and null is returned.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ChapterOrder o = null;
        try {
            o = (ChapterOrder) super.clone();
        } catch (CloneNotSupportedException e) {

        } catch(ClassCastException e) {

        }

        return o;
    }
    public ChapterOrder() {

    }

    /**
     * Reads each field by a fixed key. Absent ints and doubles read as zero, absent booleans as
     * false, and absent strings or coupon as null, so the bundle writer must use these same keys.
     */
    public ChapterOrder(Bundle bundle) {
        mid = bundle.getInt("mid");
        cid = bundle.getInt("cid");
        chapterName = bundle.getString("chapter_name");
        mangaName = bundle.getString("manga_name");

        priceBuka = bundle.getInt("price_buka");
        priceRmb = bundle.getInt("price_rmb");

        originalPriceBuka = bundle.getInt("original_price_buka");
        bundle.getInt("original_price_rmb");

        superManga = bundle.getBoolean("is_super_manga");

        balance = bundle.getInt("balance");
        vipStatus = bundle.getInt("vip_status");
        vipDiscount = bundle.getDouble("vip_discount");

        taskText = bundle.getString("task_text");
        taskCtrlType = bundle.getInt("task_ctrl_type");
        taskCtrlParam = bundle.getString("task_ctrl_param");

        showAutoPay = bundle.getBoolean("show_auto_pay");

        couponNum = bundle.getInt("coupon_num");
        selectedCoupon = bundle.getParcelable("selected_coupon");
        remainingDays = bundle.getInt("remaining_days");
        waitDays = bundle.getInt("wait_days");
        unlockable = bundle.getBoolean("unlockable");
    }
}
