/*
 * Installs itself as the JVM-wide default handler for uncaught exceptions, reports each crash to
 * its CrashListener, then passes the crash to the handler that was the default before it. The
 * listener gets the Throwable only while the analytics flag CATCH_EXCEPTION is on, and null
 * otherwise.
 */
package m.model;

import com.umeng.analytics.AnalyticsConfig;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private CrashListener listener;

    public CrashHandler(){
        if (Thread.getDefaultUncaughtExceptionHandler() == this){
           return;
        }
        // The previous default is saved before it is replaced so that uncaughtException can chain
        // to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setListener(CrashListener listener){
        this.listener = listener;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if(AnalyticsConfig.CATCH_EXCEPTION){
            listener.onCrash(ex);
        }else{
            listener.onCrash(null);
        }
        if(defaultHandler!=null &&defaultHandler!= Thread.getDefaultUncaughtExceptionHandler()){
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
