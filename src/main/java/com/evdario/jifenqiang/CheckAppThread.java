/*
 * Polls once a minute, while the service's checking flag holds, for apps the service is still
 * waiting on. Each round resolves the package of every recent task. For each task that resolves,
 * it reports installed apps from checkQueue and drops them, then sends an IntegralRequest for any
 * pending app whose package equals the last resolved package name. CheckAppHandler removes
 * confirmed apps from pendingApps while this loop runs. The thread stops the service after a round
 * limit or once pendingApps is empty, and with nothing pending at start it returns at once.
 */
package com.evdario.jifenqiang;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.evdario.jifenqiang.util.Logger;

import java.util.List;

import unnamed.AppBean;
import unnamed.IntegralCancelRequest;
import unnamed.IntegralRequest;

@SuppressWarnings("boxing")
final class CheckAppThread extends Thread 
{
	private CheckAppService service;

	CheckAppThread(CheckAppService service) 
	{
		this.service = service;
	}

	@Override
	public final void run() 
	{
		super.run();
		
		Logger.info("check app thread is starting.");

		// 程序不为空0才进行请求应用程序检测程序
		if (service.pendingApps != null && service.pendingApps.size() > 0) 
		{
			// checking is read only at the top, so clearing it ends the loop only after the
			// current sleep and round.
			while (service.checking) 
			{
				// 每隔一分钟去检测应用是否启动过
				try 
				{
					// Sleeping before each check means the first scan happens a minute after
					// start; an interrupt is only logged and the round still runs.
					Thread.sleep(60 * 1000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}

				Logger.info("check app and this is start.");

				// 得到activity管理
				ActivityManager mActivityManager = (ActivityManager)service.getSystemService(Context.ACTIVITY_SERVICE);
				PackageManager pm = service.getPackageManager();
				// 获取最近的task
				List<ActivityManager.RecentTaskInfo> rti = mActivityManager.getRecentTasks(100, 1);

				// 便利最近的task，看是否包含有下载文件的包
				String curPkgName = null; // 跳转到前台的应用包名
				String cmpNameTemp = null;

				// Holds up to 100 entries, as requested from getRecentTasks.
				int checkPkgNum = rti.size();

				Logger.info("check app and get running task, the size is ----> " + checkPkgNum);

				// Stops early once pendingApps empties, which the handler can cause in the middle
				// of a round.
				for (int i = 0; i < checkPkgNum && service.pendingApps.size() != 0; ++i) 
				{
					cmpNameTemp = null;
					ResolveInfo homeInfo = pm.resolveActivity(rti.get(i).baseIntent, 0);

					if (homeInfo == null || homeInfo.activityInfo == null) 
					{
						cmpNameTemp = null;
					}
					else 
					{
						cmpNameTemp = homeInfo.activityInfo.packageName;
						// curPkgName keeps the last package that resolved, so when a task fails to
						// resolve, the pending match below still compares against an earlier
						// task's package.
						curPkgName = cmpNameTemp;
					}

					// 如果读取包名出现问题就直接进行下一次循环
					if (cmpNameTemp != null) 
					{
						// 检测程序是否已经安装
						for (int j = 0; j < service.checkQueue.size(); ++j) 
						{
							// checkQueue is scanned once for each resolved recent task, not once
							// per round.
							AppBean callBean = (AppBean) service.checkQueue.get(j);

							Logger.info("check app for No." + j + " app, and the package name is " + callBean.packageName);

							if (!service.isAppInstalled(callBean.packageName)) 
							{
								continue;
							} 
							else 
							{
								// 发送统计信息
								Logger.info("check app and send install statistic.");

								// 发送给服务器用户安装成功了
								new Thread(new IntegralCancelRequest(service.getApplicationContext(), callBean.appId)).start();
								
								service.checkQueue.remove(callBean);
								// the next entry has moved to index j
								j--;
							}
						}
						
						// 将当前还需要检测的应用与当前正在运行的程序进行匹配，如果是已经开启了，那么就把该应用的对应的ID发送到服务器端通知其运行过了
						int j = 0;
						// A plain index loop is used because the handler may shrink pendingApps at
						// any time; a concurrent removal can make get throw, and the catch treats
						// that as the end of this scan.
						while (j < service.pendingApps.size()) 
						{
							try 
							{
								AppBean callBean = (AppBean) service.pendingApps.get(j);

								Logger.info("check app for No." + j + " app, and the package name is " + callBean.packageName);

								// A match does not remove the app here; the request is repeated
								// each round until CheckAppHandler removes the bean on success.
								if (callBean.packageName != null && curPkgName != null && callBean.packageName.equals(curPkgName)) 
								{
									Logger.info("check app and to get call money.");
									Log.i("TAG",AppWallManager.getInstance().getUserPhone(service.getApplicationContext()) + "moneyWeb");
									// Nothing is sent while no user phone is known, and the app
									// stays pending.
									if (AppWallManager.getInstance().getUserPhone(service.getApplicationContext()) != null) 
									{
										// 开启线程，发送通知服务器用户打开了应用程序
										new Thread(new IntegralRequest(service.getApplicationContext(), service.checkHandler, callBean)).start();
									}
								}
								
								j++;
							} 
							catch (Exception e) 
							{
								// 因为异步，可能会出现这种异常，所以视而不见既可,
								Logger.error("check app and catch the error for 'appBeanArray' == 0, this is normal, because the web service is asynchronism.");
								break;
							}
						}
					}
				}

				// If checkIndex is 0 when the thread starts, rounds one to five raise it to 5 and
				// the sixth round stops the service, about six minutes in.
				if (service.checkIndex >= 5) 
				{
					service.stopChecking();
					service.stopSelf();
					
					Logger.info("time out and this is end for all.");
					
					return;
				}

				// 累计查询的次数
				service.checkIndex++;

				// Tested after the increment, so a list emptied during this round ends the thread
				// in the same round.
				if (service.pendingApps.size() == 0) 
				{
					service.stopChecking();
					service.stopSelf();

					Logger.info("check app and this is end for all.");
										
					return;
				}
				
				Logger.info("check app and this is end for one turn.");
			}
		}
	}
}
