/*
 * Models one VIP reward task: its ID, whether it is done, its VIP days and monthly tickets, the
 * play time it needs and the app involved. It can be built from a server JSON object or from a
 * locally stored RegisterTask.
 */
package cn.elvetro.manga.md.model.viptask;

import org.json.JSONObject;

import app.util.BukaUtils;
import cn.elvetro.manga.md.db.vip_task.RegisterTask;

public class VipTask {
    public int taskId;
    public boolean completed;
    public int vipDays;
    public int monthlyTicket;
    public int playTime; // 秒数
    public AppInfo app;

    public VipTask() {
    }

    /**
     * A missing "gift" leaves vipDays and monthlyTicket at 0, and a missing "app" leaves app null,
     * so callers must check for that.
     */
    public static VipTask fromJson(JSONObject jo) {
        VipTask t = new VipTask();
        t.taskId = BukaUtils.optInt(jo, "id", 0);
        // The server sends an integer, and any non-zero value counts as completed.
        t.completed = BukaUtils.optInt(jo, "completed", 0) != 0;
        t.playTime = BukaUtils.optInt(jo, "playtime", 0);
        JSONObject gift = BukaUtils.optJsonObject(jo, "gift");
        if (gift != null) {
            t.vipDays = BukaUtils.optInt(gift, "vip", 0);
            t.monthlyTicket = BukaUtils.optInt(gift, "m_ticket", 0);
        }
        JSONObject app = BukaUtils.optJsonObject(jo, "app");
        if (app != null) {
            AppInfo a = new AppInfo();
            a.appId = BukaUtils.optInt(app, "appid", 0);
            a.bootParam = BukaUtils.optString(app, "bootparam", "");
            a.logo = BukaUtils.optString(app, "logo", "");
            a.name = BukaUtils.optString(app, "name", "");
            a.text = BukaUtils.optString(app, "text", "");
            a.size = BukaUtils.optInt(app, "size", 0);
            a.downUrl = BukaUtils.optString(app, "downurl", "");
            t.app = a;
        }
        return t;
    }

    /**
     * Unlike fromJson, this always creates an AppInfo, and the stored package name goes into
     * bootParam.
     */
    public VipTask(RegisterTask task) {
        taskId = task.getId();
        vipDays = task.getVipDayNum();
        monthlyTicket = task.getVipTicketNum();
        completed = task.getCompleted();
        // The stored duration is in milliseconds and playTime is in seconds, so integer division
        // truncates; for example, 90500 ms becomes 90.
        playTime = task.getDuration().intValue() / 1000;
        app = new AppInfo();
        app.appId = task.getAppId();
        app.logo = task.getAppLogo();
        app.name = task.getAppName();
        app.bootParam = task.getAppPkg();
        app.text = task.getAppText();
        app.size = task.getAppSize();
        app.downUrl = task.getAppUrl();
    }
}
