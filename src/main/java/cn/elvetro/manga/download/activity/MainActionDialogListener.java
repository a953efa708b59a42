package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

import app.stat.event.SystemNoticeEvent;
import app.util.BukaUtils;
import cn.elvetro.manga.md.model.values.ItemHolder;

/**
 * Dialog handler on the main screen for the item in the held ItemHolder. A click opens the item's
 * target through BukaUtils.openWithReferSecond with its control type and parameter. It then sends
 * a SystemNoticeEvent with the item id and the values 2 and 1.
 */
public final class MainActionDialogListener implements DialogInterface.OnClickListener {
    public final ActivityMain activity;
    public final ItemHolder payment;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        BukaUtils.openWithReferSecond(this.activity, this.payment.item.getCtrlType(), this.payment.item.getCtrlParam());
        new SystemNoticeEvent(this.payment.item.getId(), 2, 1).send();
    }

    public MainActionDialogListener(ActivityMain activityMain, ItemHolder itemHolder) {
        this.activity = activityMain;
        this.payment = itemHolder;
    }
}
