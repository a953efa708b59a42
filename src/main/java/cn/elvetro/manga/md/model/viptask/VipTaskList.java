package cn.elvetro.manga.md.model.viptask;

import cn.elvetro.manga.logic.BaseResult;

/**
 * A titled list of VIP tasks.
 */
public class VipTaskList extends BaseResult {
    public String title;
    public String description;

    public VipTask[] tasks;
}
