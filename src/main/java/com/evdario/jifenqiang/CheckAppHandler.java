/*
 * Receives IntegralRequest results for the check service. For code 262 with a successful request
 * it may show a toast about the gifted minutes, and it removes the app from pendingApps, which is
 * what lets CheckAppThread end once nothing is pending.
 */
package com.evdario.jifenqiang;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evdario.jifenqiang.util.Logger;

import unnamed.AppBean;
import unnamed.IntegralRequest;

final class CheckAppHandler extends Handler
{	
	private CheckAppService service;
	
	CheckAppHandler(CheckAppService service) 
	{
		this.service = service;
	}
	
	@Override
	public final void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{
		/* 获取话费信息 */
		case 262:
		{
			IntegralRequest moneyRequest = (IntegralRequest) msg.obj;
			if (moneyRequest.isSuccess()) 
			{
				AppBean callBean = moneyRequest.getApp();

				// 如果赠送话费不为0，那么Toast到屏幕
				if (msg.arg1 == 0 && callBean.presentMinutes > 0) 
				{
					String text = "恭喜您！您的账号已经赠送" + callBean.presentMinutes + "分钟通话时间";
					Toast.makeText(service.getApplicationContext(), text,Toast.LENGTH_LONG).show();
				}

				// Removal happens on success whether or not a toast was shown; a failed request
				// leaves the app pending, so a later round can send it again.
				service.pendingApps.remove(callBean);
			} 
			
			Logger.info("get call money result is -----> " + moneyRequest.getErrorMessage());
		}
			break;
		}
	}
}
