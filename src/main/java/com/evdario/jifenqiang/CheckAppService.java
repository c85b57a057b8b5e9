/*
 * Queues the apps passed in start intents and checks them one at a time on a background thread,
 * reporting each installed package through IntegralRequest with checkHandler. A start adds its
 * bean to pendingApps and checkQueue unless the bean is already pending, then starts a worker if
 * none is running. The inner CheckAppThread removes each head item from both lists, then clears
 * checking and stops the service once the queue is empty.
 */
package com.evdario.jifenqiang;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;

import com.evdario.jifenqiang.util.Logger;
import unnamed.AppBean;
import unnamed.IntegralRequest;

/**
 * A started service. Each start command queues one AppBean, and a single CheckAppThread checks the
 * queue every minute, then stops the service when the queue is empty or after five passes.
 */
public class CheckAppService extends Service{

	ArrayList pendingApps;	
	
	ArrayList checkQueue;
	
	boolean checking;
	
	int checkIndex;

	/**
	 * getPackageInfo throws for a package that is not installed, and the catch turns that into
	 * false.
	 */
	final boolean isAppInstalled(String pkgName){
		boolean result = false;
		
		try{
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(pkgName,0);
			if(packageInfo != null){
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	Handler checkHandler = new CheckAppHandler(this);
	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		/**待检查队列**/
		pendingApps = new ArrayList();
		checkQueue = new ArrayList();
		checking = false;
		Logger.info("check app service is starting.");
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without extras, queues nothing, but the worker check below still
		// runs.
		if(intent != null){
			Bundle extras = intent.getExtras();
			if(extras != null){
				AppBean bean = (AppBean)(extras.getSerializable("AppBean"));
				Logger.info("check app service receive command and the package name is ----> " + bean.packageName);
				// A bean equal to one still waiting to be checked is not queued twice.
				if(!pendingApps.contains(bean)){
					/**加入检查队列**/
					pendingApps.add(bean);
					checkQueue.add(bean);
				}
			}
		}
		checkIndex = 0;
		if(!checking){
			checking = true;
			new com.evdario.jifenqiang.CheckAppThread(this).start();
		}		

		Logger.info("check app service receive command.");
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	final void stopChecking(){
		checking = false;
	}

	class CheckAppThread extends Thread{
		@Override
		public void run(){
			
			while(checkQueue != null && checkQueue.size() > 0){
				
				AppBean bean = (AppBean)checkQueue.get(0);
				boolean installed = isAppInstalled(bean.packageName);
				if(installed){
					// Only installed packages are reported; the server's answer reaches checkHandler
					// as what 262.
					new Thread(new IntegralRequest(getApplicationContext(), checkHandler, bean)).start();
				}
				// Each bean leaves both lists after one check, installed or not, and the loop
				// waits 3 seconds before the next one.
				pendingApps.remove(bean);
				checkQueue.remove(0);
				try{
					Thread.sleep(3000);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			checking = false;
			stopSelf();
		}
	}

}
