/*
 * Response listing purchase options and payment ways, both starting as empty lists, with an
 * enabled flag that starts false.
 */
package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.BuyOption;
import cn.elvetro.manga.md.model.OrderPayWay;

import java.util.ArrayList;
import java.util.List;

public class PayWayResult extends BaseResponse {
    //购买什么列表
    public List<BuyOption> items = new ArrayList<BuyOption>();
    public boolean enabled = false;
    /**
     * 支付方式
     */
    public ArrayList<OrderPayWay> payWays = new ArrayList<OrderPayWay>();
}
