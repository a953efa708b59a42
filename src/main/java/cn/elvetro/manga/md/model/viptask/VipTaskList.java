/*
 * Server reply holding a titled, described list of VIP tasks.
 */
package cn.elvetro.manga.md.model.viptask;

import cn.elvetro.manga.logic.BaseResponse;

public class VipTaskList extends BaseResponse {
    public String title;
    public String description;

    public VipTask[] tasks;
}
