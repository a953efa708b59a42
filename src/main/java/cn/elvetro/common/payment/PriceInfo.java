package cn.elvetro.common.payment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the recharge dialog offers: its title and text and the prices, each a map with
 * "price_key_amount" and "price_key_check" (the preselected one).
 */
public class PriceInfo {
    public String title;
    public String content;
    public List<Map<String, Object>> prices = new ArrayList<Map<String, Object>>();
}
