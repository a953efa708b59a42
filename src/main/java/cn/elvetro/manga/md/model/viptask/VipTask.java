package cn.elvetro.manga.md.model.viptask;

import org.json.JSONObject;

import util.JsonUtils;
import cn.elvetro.manga.md.db.vip_task.RegisterTask;

public class VipTask {
    public int taskId;
    public boolean completed;
    public int vipDays;
    public int monthlyTicket;
    /**
     * Seconds; the RegisterTask constructor divides the duration by 1000, e.g. 90000 becomes 90.
     */
    public int playTime; // 秒数
    public AppInfo app;

    public VipTask() {
    }

    public static VipTask fromJson(JSONObject jo) {
        VipTask t = new VipTask();
        t.taskId = JsonUtils.optInt(jo, "id", 0);
        // Any non-zero value counts as completed.
        t.completed = JsonUtils.optInt(jo, "completed", 0) != 0;
        t.playTime = JsonUtils.optInt(jo, "playtime", 0);
        // Without a gift object, vipDays and monthlyTicket stay 0.
        JSONObject gift = JsonUtils.optJsonObject(jo, "gift");
        if (gift != null) {
            t.vipDays = JsonUtils.optInt(gift, "vip", 0);
            t.monthlyTicket = JsonUtils.optInt(gift, "m_ticket", 0);
        }
        // Without an app object, app stays null, unlike the RegisterTask constructor, which always
        // sets one.
        JSONObject app = JsonUtils.optJsonObject(jo, "app");
        if (app != null) {
            AppInfo a = new AppInfo();
            a.appId = JsonUtils.optInt(app, "appid", 0);
            a.bootParam = JsonUtils.optString(app, "bootparam", "");
            a.logo = JsonUtils.optString(app, "logo", "");
            a.name = JsonUtils.optString(app, "name", "");
            a.text = JsonUtils.optString(app, "text", "");
            a.size = JsonUtils.optInt(app, "size", 0);
            a.downUrl = JsonUtils.optString(app, "downurl", "");
            t.app = a;
        }
        return t;
    }

    public VipTask(RegisterTask task) {
        taskId = task.getId();
        vipDays = task.getVipDayNum();
        monthlyTicket = task.getVipTicketNum();
        completed = task.getCompleted();
        playTime = task.getDuration().intValue() / 1000;
        app = new AppInfo();
        app.appId = task.getAppId();
        app.logo = task.getAppLogo();
        app.name = task.getAppName();
        // The package name goes into bootParam.
        app.bootParam = task.getAppPkg();
        app.text = task.getAppText();
        app.size = task.getAppSize();
        app.downUrl = task.getAppUrl();
    }
}
