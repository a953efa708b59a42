/*
 * Shows an activation tip for an email address passed in the arguments, with buttons to resend the
 * activation mail, go to the next step or close. Sending calls MangaApi.getActivateUrl on a
 * background task and shows a toast with the server message or a fallback string. Next passes the
 * email to the hosting activity through ActivationHost and then closes the fragment. sendTask
 * holds the latest send: a new click cancels an unfinished one, and onDestroy cancels one still
 * running.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.R;

public class HDFragmentEmailActivation extends BukaBaseSupportFragment implements View.OnClickListener {

    public static final String TAG = HDFragmentEmailActivation.class.getName();
	private View rootView;
	/**
	 * The defaults are replaced by getString, which can give null when a key is missing; the
	 * TextUtils.isEmpty checks accept both.
	 */
	private String email = "";
	private String message = "";
	private ActivationHost host;
	private ActivationTask sendTask;
	
	public interface ActivationHost
	{
		void onNextStep(String sendto);
	}
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity != null && activity instanceof ActivationHost)
		{
			this.host = (ActivationHost) activity;
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iea_send:
		{
			// Cancels a previous request that has not finished, so only the newest task is
			// tracked.
			if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED){
				sendTask.cancel(true);
			}
			sendTask = new ActivationTask();
			sendTask.executeOnThreadPool();
			break;
		}
		case R.id.iea_next_step:
		{
			if(this.host != null)
			{
				this.host.onNextStep(this.email);
			}
			// Closes even when there is no host to receive the email.
			this.closeSelf();
			break;
		}
		case R.id.is_cancel:
		{
			this.closeSelf();
			break;
		}
		default:
			break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = this.getArguments();
		if(args != null)
		{
			email = args.getString("key_email");
			message = args.getString("key_msg");
		}
		// Without an email no view is inflated, so no buttons exist and nothing is shown.
		if(TextUtils.isEmpty(email))
		{
			return null;
		}
		rootView = inflater.inflate(R.layout.hd_login_activation_tip, container,false);
		// An empty message leaves the tip text as the layout defines it.
		if(!TextUtils.isEmpty(message))
		{
			TextView textView = (TextView) this.rootView.findViewById(R.id.iea_msg_tip);
			textView.setText(message);
		}
		Button sendButton = (Button) rootView.findViewById(R.id.iea_send);
		sendButton.setOnClickListener(this);

		Button nextButton = (Button) rootView.findViewById(R.id.iea_next_step);
		nextButton.setOnClickListener(this);
		Button back = (Button) rootView.findViewById(R.id.is_cancel);
		back.setOnClickListener(this);
		return rootView;
	}
    /**
     * Pops the back stack when possible, otherwise removes the fragment; it needs an attached
     * activity.
     */
    private void closeSelf() {
        if(!getActivity().getSupportFragmentManager().popBackStackImmediate()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }
	class ActivationTask extends ThreadPoolTask<Void, Void, BaseResponse> 
	{

		@Override
		protected BaseResponse doInBackground(Void... params) {
			MangaApi api = new MangaApi();
		    // Reads the outer email field on the background thread when the task runs.
		    return api.getActivateUrl(email);
		}		
	    @Override
	    protected void onPostExecute(BaseResponse rsp) {
	        super.onPostExecute(rsp);
	        String msg;
	        // Example: retCode 0 with an empty msg shows the activate_success string, and retCode
	        // 0 with a msg shows that msg.
	        if (rsp != null && rsp.retCode == 0) {
	        	if(TextUtils.isEmpty(rsp.msg))
	        	{
	        		msg = getString(R.string.activate_success);
	        	}
	        	else
	        	{
	        		msg = rsp.msg;
	        	}
	        } else {
	        	// Example: a null response gives errCode -1, so the toast is activate_error
	        	// formatted with -1; a failure with a server msg shows that msg instead.
	        	int errCode = rsp == null ? -1 : rsp.retCode;
	        	if(rsp == null || TextUtils.isEmpty(rsp.msg))
	        	{
	        		msg = getString(R.string.activate_error, errCode);
	        	}
	        	else
	        	{
	        		msg = rsp.msg;
	        	}
	        	
	        }
	        //显示提示
	        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
	    }
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels with interruption so an unfinished request does not keep running after the
		// fragment is destroyed.
		if(sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			sendTask.cancel(true);
		}
	}
}
