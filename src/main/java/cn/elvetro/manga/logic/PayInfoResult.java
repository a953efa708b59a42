package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.OrderPayWay;
import cn.elvetro.manga.md.model.RechargeOption;

import java.util.ArrayList;

/**
 * How a chapter can be paid for (func_recharge_types): the pay ways, the recharge packages and
 * whether auto-pay is on.
 */
public class PayInfoResult {
    public int code = -1;
    public boolean autoPayEnabled = false;
    public ArrayList<OrderPayWay> payWays = new ArrayList<OrderPayWay>();
    public ArrayList<RechargeOption> rechargeOptions = new ArrayList<RechargeOption>();
}
