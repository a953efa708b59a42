/*
 * Click listener that cancels the clicked dialog and then, when the owning BatchLoadTask has a
 * callback set, tells that callback about the cancel.
 */
package cn.elvetro.manga.logic;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final BatchLoadTask owner;

	CancelDialogListener(BatchLoadTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		if(this.owner.callback != null)
			((LoadHost.FinishCallback)this.owner.callback).onCancel();
	}
	
}
