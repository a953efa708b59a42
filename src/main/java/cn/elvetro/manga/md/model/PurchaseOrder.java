/*
 * Order for buying several chapters, with prices, chapter ids, coupons, payment info and an
 * optional extra. Its lists start empty, extra starts null, autoPay starts true and
 * selectedCouponIndex starts at -1.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.AdConfig;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.md.model.coupon.Coupon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PurchaseOrder extends BaseResponse {

  /**
   * Inner, non-static class, so each instance is tied to an enclosing PurchaseOrder.
   */
  public class PurchaseExtra implements Serializable {
    public List<Integer> ids;
    public int daysRemaining;
    public int lastChapter;
    public int count;

    public PurchaseExtra() {
      ids = new ArrayList<>();
    }
  }

  public int type;
  public String title;
  public double totalPrice;
  public double discount;
  // 是否是超漫使用
  public boolean superManga;
  public List<PriceInfo> prices;
  public List<Integer> chapterIds;
  /**
   * Starts at -1, which is below every valid index into coupons.
   */
  public int selectedCouponIndex = -1;
  public List<Coupon> coupons;
  public boolean autoPay = true;
  public AdConfig payInfo;
  public int vipStatus;

  public String taskText;
  /**
   * Stays null until a caller attaches one; readers must check for null.
   */
  public PurchaseExtra extra = null;

  public boolean finished = false;

  /**
   * Creates the three lists so callers can add to them at once.
   */
  public PurchaseOrder() {
    prices = new ArrayList<>();
    chapterIds = new ArrayList<>();
    coupons = new ArrayList<>();
    extra = null;
  }
}
