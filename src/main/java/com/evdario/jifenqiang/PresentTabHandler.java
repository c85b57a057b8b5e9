/*
 * Applies the results of background requests to the present tab by message code. An app list is
 * merged into the parent AppWall and shown again, a login result stores account data, a detail
 * result opens the detail dialog with its hint, and two codes hide hints. Codes 1 and 261 dismiss
 * page.progressDialog first, so that dialog must exist when those messages arrive.
 */
package com.evdario.jifenqiang;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import unnamed.DatabaseManager;
import unnamed.IntegralDetailRequest;
import unnamed.IntegralListRequest;
import unnamed.LoginRequest;

final class PresentTabHandler extends Handler 
{	
	private PresentTabPage page;
	
	PresentTabHandler(PresentTabPage page) 
	{
		this.page = page;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch( msg.what ) 
		{
		/* 添加应用到列表 */
		case 257:
		{
			IntegralListRequest appRequest = (IntegralListRequest) msg.obj;
			if( appRequest.isSuccess() ) 
			{						
				((AppWall) page.getParent()).addApps(appRequest.getAppInfos(), false);
				// The parent keeps the merged list, and the page takes it back from there instead
				// of using the request's list directly.
				page.apps = ((AppWall) page.getParent()).getApps();	
				Log.i("TAG",page.apps.size()+"lists");
				PresentTabPage.showApps(page);
			}
		}
			break;
		/* 在线注册或登录 */
		case 1:
		{
			LoginRequest userLoginRequest = (LoginRequest) msg.obj;
			// Dismissed before the result check so the dialog also closes on failure.
			page.progressDialog.dismiss();
			if( userLoginRequest.isSuccess() ) 
			{
				// 成功在线注册或登录
				String account = userLoginRequest.getAccount();
				String password = userLoginRequest.getPassword();
				String userphone = userLoginRequest.getPhoneNumber();	
				// An empty account skips all saving and leaves the layout unchanged, with no
				// message shown.
				if( !"".equals(account) )
				{						
					DatabaseManager.getInstance(page.getApplicationContext()).updateValue( "account", account );
					DatabaseManager.getInstance(page.getApplicationContext()).updateValue( "userphone", userphone );
					// The main layout is shown before the password check. An empty password then
					// switches to the call tab and toasts the request's error text, even though
					// account and phone are already stored; a non-empty password is saved.
					PresentTabPage.showMainLayout(page);
					// 拿到password就保存
					if( !"".equals(password) ) 
					{
						DatabaseManager.getInstance(page.getApplicationContext()).updateValue( "password", password );
					} 
					else 
					{	
						((AppWall) page.getParent()).showCallTab();
						Toast.makeText(page.appContext, userLoginRequest.getErrorMessage(), Toast.LENGTH_LONG).show();						
					}
				}	
			} 
			else
			{
				Toast.makeText(page.appContext, userLoginRequest.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
			break;
		/* 显示详细信息 */
		case 261:
		{
			// Dismissed first so the dialog closes whether or not the detail request succeeded.
			page.progressDialog.dismiss();
			IntegralDetailRequest detailRequest = (IntegralDetailRequest) msg.obj;
			if( detailRequest.isSuccess() ) 
			{	
				// The hint follows the dialog; tag 273 in PresentTabClickListener or message 265
				// hides it.
				PresentTabPage.showDetailDialog(page, detailRequest.getAppInfo());
				// 显示下载提示信息
				PresentTabPage.showDetailHint(page);
			} 
			else 
			{
				Toast.makeText(page.appContext, detailRequest.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
			
		}
			break;
		/* 设置提醒时间 */
		case 264:
			// Same effect as tag 272 in PresentTabClickListener.
			PresentTabPage.hidePresentHint(page);
			break;
		/* 轮询请求应用列表 */
		case 265:
			PresentTabPage.hideDetailHint(page);
			break;
		}
	}
}
