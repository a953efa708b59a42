package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.OrderPayWay;
import java.util.ArrayList;
public class PayInfoResult {
    public boolean autoPayEnabled = false;
    public int code = 0;
    public ArrayList<OrderPayWay> payWays;
    public String rechargeOptions = "";
}
