package app.support2;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.service.CacheCleaner;
import cn.elvetro.manga.service.CacheCleaning;
import cn.elvetro.manga.service.ServiceMain;

//the binder to bind to service
public class ServiceBinder {
	/**
	 * context is only set by bindService; showUnbindDialog returns early until then.
	 */
	public Context context;
	public CacheCleaning service;
	public BinderConnection connection;

	public class BinderConnection implements ServiceConnection {
		BinderConnection() {
		}

        public void onServiceConnected(ComponentName className, IBinder service) {
        	// called when the connection with service established
        	cn.elvetro.manga.service.ServiceBinder binder = (cn.elvetro.manga.service.ServiceBinder)service;
        	
        	// service stays null until the connection reports in, which happens asynchronously
        	// after binding.
        	if(binder != null)
        		ServiceBinder.this.service = binder.getCacheService();
        }

        public void onServiceDisconnected(ComponentName className) {
        	// called when the connection with service disconnected
        }
    };

	// asks for confirmation before starting the clean
	public void showUnbindDialog() {
		if (context == null)
			return;
		
		// create the dialog builder
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage(2131689822);
		// Not cancelable, so the dialog can only be dismissed with its buttons.
		alertDialog.setCancelable(false);

		// add buttons
		alertDialog.setPositiveButton(2131689722, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// If the service is not bound yet, a toast is shown instead of starting the clean.
				if (service != null)
				    ((CacheCleaner)service).startClean(false);
				else
					Toast.makeText(context, context.getString(2131689820), Toast.LENGTH_SHORT).show();
			}
		});
		alertDialog.setNegativeButton(2131689720, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}
	
	//bind the service
	public void bindService(Context cxt) {
		if (cxt == null)
			return;
		
		context = cxt;
		Intent intent = new Intent(context, ServiceMain.class);
        // A new connection replaces the old one without unbinding it.
        connection = new BinderConnection();

        // we do request auto create of the desired service if not created
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
}
