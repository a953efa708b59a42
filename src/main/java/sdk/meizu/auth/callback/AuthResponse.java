/*
 * Wraps an IAuthCallback binder so that an error, an auto-login code or a token can be pushed to
 * it, and so that the wrapper itself can travel in a Parcel. Each send method makes one remote
 * call and logs and swallows a RemoteException. Parceling writes only the callback's binder, and
 * unparceling rebuilds a proxy through Stub.asInterface.
 */
package sdk.meizu.auth.callback;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import sdk.meizu.auth.IAuthCallback;
import sdk.meizu.auth.OAuthError;
import sdk.meizu.auth.OAuthToken;

public class AuthResponse implements Parcelable{
	private static final String TAG = AuthResponse.class.getSimpleName();
	
	private IAuthCallback service; 
	
	public AuthResponse(IAuthCallback service){
		this.service = service;
	}
	
	public void sendError(OAuthError error){
		try {
			this.service.onError(error);
		} catch (RemoteException e) {
			e.printStackTrace();
			// If the remote side has died, the message is lost and the caller is not told.
			Log.e(TAG,e.getMessage());
		}
	}
	
	public void sendCode(String code){
		try {
			this.service.onAutoLoginCode(code);
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
	}
	
	public void sendToken(OAuthToken token){
		try {
			this.service.onGetToken(token);
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		} 
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// 只写入回调接口的Binder,接收方据此重建代理
    	out.writeStrongBinder(this.service.asBinder());
	}

    private AuthResponse(Parcel in) {
    	// 从读取到的Binder还原回调接口
    	this.service = IAuthCallback.Stub.asInterface(in.readStrongBinder());
    }
    
    // Parcelable 要求的 CREATOR
    public static final Parcelable.Creator<AuthResponse> CREATOR = new Parcelable.Creator(){  
    	@Override  
    	public Object createFromParcel(Parcel in) {  
    		return new AuthResponse(in);
    	}  
    	
    	@Override  
    	public Object[] newArray(int size) {  
    		return new AuthResponse[size];  
    	}
    };  
}
