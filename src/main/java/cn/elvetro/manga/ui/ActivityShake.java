/*
 * Turns a phone shake into opening the next queued picture. The accelerometer listener is
 * registered in onResume and removed in onPause and onStop. A reading above the threshold on any
 * axis, at least a second after the last accepted shake, vibrates and sets the shaking flag. It
 * then opens the head of pendingPictures, starts a LoadPendingTask when the queue is empty, or
 * cancels once noMorePending is set. Opening first checks the account status against the level
 * ActionRouter requires, records the picture in LocalDatabase, then launches ActivityViewPicture.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.ActionRouter;
import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.LocalDatabase;

public class ActivityShake extends Activity implements SensorEventListener {
	
	private SensorManager sensorManager;
	private Vibrator vibrator;

	/**
	 * Milliseconds from SystemClock.elapsedRealtime(); only the difference between two readings is
	 * used, as a one second guard between shakes.
	 */
	private long lastShakeTime = 0;
	/**
	 * Queue of PendingPicture entries, taken from the front by openPendingPicture and emptied in
	 * onDestroy.
	 */
	List pendingPictures = new LinkedList();
	/**
	 * True from an accepted shake until a picture is launched or the shake is cancelled; while
	 * set, new shakes are ignored and onResume keeps the fetching text.
	 */
	boolean shaking = false;
	boolean noMorePending = false;
	boolean loaded = false;
	
    private TextView statusText = null;
    
    final void resetStatus(){
    	shaking = false;
		statusText.setText(this.getString(R.string.shake_hint));
    }

    /**
     * Changes the text only when a shake is in progress, so the idle hint is never replaced by the
     * cancel message.
     */
    final void cancelShaking(){
    	if (shaking){
    		shaking = false;
    		statusText.setText(this.getString(R.string.shake_cancel));
    	}
    }
    
    /**
     * Requires a non-empty queue, because remove(0) on an empty list throws
     * IndexOutOfBoundsException. found ends true only when the database opened and the insert or
     * update returned true.
     */
    final void openPendingPicture(){
    	boolean found = false;
    	PendingPicture i = (PendingPicture)pendingPictures.remove(0);
    	
    	Intent intent;
    	LocalDatabase db = new LocalDatabase();
    	if (db.open(this)){
    		// add a new record when the manga is not stored yet, otherwise update the existing one
    		if (db.getRecord(i.mangaId)==null)
    			found = db.insert(i.mangaId,i.tips,i.chapterId,i.pageIndex,0,i.extraInfo);
    		else found = db.updateRecord(i.mangaId,i.chapterId,0,i.pageIndex);
    		
    		db.close();
    	}
    	else found = false;
    	// The entry was already removed from the queue, so a failed record is dropped rather than
    	// retried on the next shake.
    	if (!found)
    	{
    		cancelShaking();
    	}
    	else {
        	intent = new Intent(this,ActivityViewPicture.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	Bundle bundle = new Bundle();
    		bundle.putInt("mangaid", i.mangaId);
    		bundle.putString("tips", i.tips);
    		intent.putExtras(bundle);
        	
            startActivity(intent);
        	// Cleared after launching so the next shake is accepted when the user comes back.
        	shaking = false;
    	}
    }

    /**
     * A status at or above the required level opens the picture. Status 0 asks for login. Any
     * other lower status asks for a reload, and status 2 chooses the new-reload hint over the
     * plain one.
     */
    final void tryShowPicture(){
		final int status = AccountManager.getInstance().getStatus();
		if (status>= ActionRouter.getInstance().getShakeRequiredStatus(this))	openPendingPicture();
		else if (status==0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.account_login_needed));
			
			builder.setPositiveButton(this.getString(R.string.action_login), new ShakeOkListener(this));
			builder.setNegativeButton(this.getString(R.string.action_cancel), new ShakeCancelListener(this));
			// Dismissing with back goes through the same cancel listener as the negative button.
			builder.setOnCancelListener(new ShakeCancelListener(this));
			builder.show();
		}
		else {
	        String message =  (status==2)?this.getString(R.string.account_need_new_reload_hint):this.getString(R.string.account_need_reload_hint);
	        
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.account_reload_hint));
			builder.setMessage(message);
			// The user must pick reload or cancel; the dialog cannot be dismissed with back.
			builder.setCancelable(false);
			builder.setPositiveButton(this.getString(R.string.reload), new ShakeRetryListener(this,status));
			builder.setNegativeButton(this.getString(R.string.account_reload_cancel), new ShakeCancelListener(this));
			builder.show();
		}
    	
    }

	/**
	 * Compared per axis in m/s²; gravity alone is about 9.8, so a phone at rest stays below it,
	 * while a reading of (0, 9.8, 18) passes on the z axis.
	 */
	final static int SHAKE_THRESHOLD = 17;
    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);

        ImageButton closeButton = (ImageButton)findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new FinishOnClickListener(this));

        statusText = (TextView)findViewById(R.id.status);
        
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        resetStatus();
        
        // Starts a load at creation so the queue may already hold pictures by the first shake.
        LoadPendingTask loadPendingTask = new LoadPendingTask(this);
        loadPendingTask.execute();
        
        AnalyticsManager.getInstance().bind(this);
	}

	@Override
	protected void onDestroy() {
		loaded = false;
		pendingPictures.clear();
		
        AnalyticsManager.getInstance().flush();
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops sensor callbacks while the activity is not in the foreground; onResume registers
		// the listener again.
		sensorManager.unregisterListener(this);
        AnalyticsManager.onPause(this);
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		sensorManager.registerListener(this, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		if (!shaking) resetStatus();
		
        AnalyticsManager.onResume(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		
		// Only accelerometer events are handled.
		if (sensorType != Sensor.TYPE_ACCELEROMETER) return;
		
		if ((Math.abs(values[0])>SHAKE_THRESHOLD || 
				Math.abs(values[1])>SHAKE_THRESHOLD || 
				Math.abs(values[2])>SHAKE_THRESHOLD) && !shaking) {
			long curShakeTime = SystemClock.elapsedRealtime();
			// Guards against one shake counting twice: with the last shake at 5000 ms, a reading
			// at 5600 ms is ignored and one at 6000 ms is accepted.
			if ((curShakeTime - lastShakeTime) >= 1000){
				lastShakeTime = curShakeTime;
				
				// The first value is a delay before vibrating; the rest alternate on and off times
				// in milliseconds, and -1 plays the pattern once.
				long [] pattern = {100, 150, 50, 150, 50};
				vibrator.vibrate(pattern, -1);
				statusText.setText(this.getString(R.string.shake_fetching));
				shaking = true;

				// An empty queue starts a load; the shake stays in the "fetching" state until the
				// load completes. With nothing more to load, the shake is cancelled at once.
				if (pendingPictures.size()>0) tryShowPicture();
				else if (!noMorePending){
					LoadPendingTask loadPendingTask = new LoadPendingTask(this);
					loadPendingTask.execute();
				}
				else cancelShaking();
			}
		}
	}

	@Override
	protected void onStop() {
		sensorManager.unregisterListener(this);
		
		super.onStop();
	}

}
