/*
 * Collects device diagnostics: OS and model text, external storage space, a storage write test, a
 * test download and a public-IP lookup. init must run before getSystemInfo or isSdWritable,
 * because systemInfo stays null until then. init also sets the shared appContext and sdPath that
 * the inner classes use. SystemInfo is a non-static inner class, so it reads the outer sdPath
 * directly. queryIpInfo sends the HTTP response text through IpInfoParser and copies its fields
 * into an IpInfo.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.Formatter;

import app.support2.FileUtil;
import app.util.BukaUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	private SystemInfo systemInfo;	
	private String sdPath;
	/**
	 * Static, so it is shared by every DeviceInfo, and the last init call wins. buildDeviceInfo
	 * needs it to format byte counts.
	 */
	private static Context appContext;	
	public DeviceInfo(){
        systemInfo = null;	
        sdPath = "";
	}
	public void init(Context appContext_){
		appContext = appContext_;
		systemInfo = new SystemInfo();		
		sdPath = PathConfig.getElvetroDir();
	}	
	//下载测试图片到临时文件，返回下载是否成功
	public boolean sendTestPicture(String filePath){
    	// The elapsed-time prefix keeps names distinct between calls. For example, 123456 ms gives
    	// sdPath + "/123456_comic_test_pic.data".
    	String destPath=sdPath + "/" + SystemClock.elapsedRealtime() + "_comic_test_pic.data";
    	
    	int ret = FileUtil.downloadFile(filePath, destPath, false, null, null);
    	// The temp file is removed whether or not the download worked, and only the return code
    	// decides the result.
    	File destFile = new File(destPath);
    	if(destFile.exists()){
    		destFile.delete();
    	}
    	return (ret==0);
	}
	
	public String getSystemInfo(){
		return systemInfo.buildDeviceInfo();
	}
	
	public boolean isSdWritable(){
		return systemInfo.testSdCardWrite();
	}
	
	public IpInfo queryIpInfo(){
		String url = "http://whois.pconline.com.cn/ipJson.jsp";
		
		HttpResponse ret = BukaUtils.httpGet(url);
		if(ret.status!=200 || ret.success)
			return null;		
		
		IpInfoParser parser = new IpInfoParser();
		parser.setRawJson(ret.msg);
		try{
			parser.parse();	
		}
		catch(Exception e){
			e.printStackTrace();
		}		
		IpInfo ipInfo = new IpInfo();
		// The parser's addr goes into carrier, and its city+region string goes into area.
		ipInfo.ip = parser.getIp();
		ipInfo.carrier = parser.getAddr();
		ipInfo.area = parser.getLocation();
		return ipInfo;		
	}
	
	class SystemInfo{
		private StringBuffer info;

		public SystemInfo(){
			info = null;
		}		
			
		/**
		 * Returns false at once when the storage state is not MEDIA_MOUNTED. Otherwise it creates
		 * sdPath/test.txt, writes a short string, and treats any exception as failure.
		 */
		private boolean testSdCardWrite(){
			boolean ret=true;
			
            String status=android.os.Environment.getExternalStorageState();
            if(!status.equals(android.os.Environment.MEDIA_MOUNTED)){
                ret=false;
            }
            else{
            	try{
            		File outputFile = new File(sdPath + "/test.txt");
            		if(!outputFile.exists()){
            			outputFile.createNewFile();
            		}
            		FileOutputStream fos = new FileOutputStream(outputFile);
            		fos.write("Hello, Comic!".getBytes());
            		fos.close();            		
                	
            	}
            	catch(Exception e){
            		e.printStackTrace();
            		ret=false;
            	}
            	
            	// The probe file is deleted only after a successful write.
            	if(ret){
            		File outputFile = new File(sdPath + "/test.txt");
            		if(outputFile.exists()){
            			outputFile.delete();
            		}              		
            	}
            }
            return ret;
		}
		
		/**
		 * Rebuilds the text on every call. It also runs testSdCardWrite, so each call creates and
		 * deletes the probe file.
		 */
		public String buildDeviceInfo(){
			info = new StringBuffer();
			
			//android version
			String osVersion = Build.VERSION.RELEASE;
			info.append("安卓版本：").append(osVersion);
			
			//device model
			String deviceModel = Build.MODEL;
			info.append("\n设备型号：").append(deviceModel);
			
			//sdcard space
            info.append("\nSD卡剩余空间：");
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks(); 
            // Free bytes are available blocks times block size; for example, 1000 blocks × 4096
            // bytes = 4,096,000 bytes, which is then formatted for the device locale.
            info.append(Formatter.formatFileSize(appContext, availableBlocks*blockSize));  
            
            //sdcard write test
            boolean ret=testSdCardWrite();
            info.append("\n").append(ret ? "SD卡写入测试成功！" : "SD卡写入测试失败！");            
            
            return info.toString();
		}
	}
	
	//设备互联网ip信息
	public class IpInfo{
		public IpInfo(){
			ip="";
			carrier="";
			area="";
		}
		
		public String toString(){
			StringBuffer buf = new StringBuffer();
			buf.append("IP：").append(ip).append("\n")
			   .append("地区：").append(area).append("\n")
			   .append("运营商：").append(carrier);
			return buf.toString();
		}
		
		public String ip;
		public String carrier;
		public String area;
	}
	//远程ip信息解析
	class IpInfoParser{
		private String rawJson=null;
		private String ip=null;
		private String addr=null;
		private String location=null;

		
		public IpInfoParser(){
			ip=null;
			addr=null;
			location=null;
		}
		
		public void setRawJson(String s){
			rawJson=s;
		}
		
		/**
		 * With no raw text set, the fields stay null. Exceptions from cutting the substring are
		 * not caught here and reach the caller, which queryIpInfo catches. A JSONException leaves
		 * any field not yet read as null.
		 */
		public void parse(){
			if(rawJson==null)
				return;
			
			int s = rawJson.indexOf("ip")-2;		
			int e = rawJson.lastIndexOf("}")-2;			
			String jsonStr = rawJson.substring(s, e);		
			
			try {
				JSONObject json = new JSONObject(jsonStr);
				ip = json.getString("ip");
				addr = json.getString("addr");
				// City and region are joined with no separator.
				location = json.getString("city") + json.getString("region");
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}				
		}
		
		public String getIp(){
			return ip;
		}			
		public String getAddr(){
			return addr;
		}			
		public String getLocation(){
			return location;
		}
		
	}
	
	/**
	 * Plain holder whose constructor sets status to 2, errorCode and retryCount to 0, and message
	 * to an empty string.
	 */
	public class ConnectionState{
		public ConnectionState(){
			status = 2;
			errorCode = 0;
			retryCount = 0;
			message = "";
		}
		
		public int status;
		public int errorCode;
		public int retryCount;
		public String message;
	}
}
