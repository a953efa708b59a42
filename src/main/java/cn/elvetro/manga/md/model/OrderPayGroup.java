/*
 * Named group of pay options, with a type, icon, tip and sort priority.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class OrderPayGroup extends BaseResponse {
    public String name;
    public int type;
    public String icon;
    public String tip;

    public List<PayOption> options; // 组中各支付方式
    public int priority;
    /**
     * The options list starts empty so options can be appended straight away.
     */
    public OrderPayGroup() {
        options = new ArrayList<PayOption>();
    }
}
