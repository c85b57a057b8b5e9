/*
 * Processes the results that background requests post to the call page, selected by message.what.
 * A successful login stores the credentials and chains a ContentRequest, which shows the available
 * minutes. Other cases show an app's details with a timed hint, report call results, and merge a
 * fetched app list into the shared AppWall list. The loading dialog opened by
 * CallButtonClickListener must stay up until the last step of each chain dismisses it.
 */
package com.evdario.jifenqiang;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ClientInfoRequest;
import unnamed.ContentRequest;
import unnamed.DatabaseManager;
import unnamed.IntegralDetailRequest;
import unnamed.IntegralListRequest;
import unnamed.LoginRequest;

final class CallTabHandler extends Handler {
    CallTabPage page;

    CallTabHandler(CallTabPage page) {
        this.page = page;
    }

    @Override
    public final void handleMessage(Message message) {
        String account;
        String userPass;
        String userPhone;

        switch (message.what) {
        // Login result. Account and phone are saved only when the account is non-empty. When a
        // password also came back, it is saved, the minutes display is reset to 0, and a
        // ContentRequest is started. The dialog stays open because case 3 dismisses it.
        case 1: {
            LoginRequest loginRequest = (LoginRequest) message.obj;
            if (loginRequest.isSuccess()) {
                account = loginRequest.getAccount();
                userPass = loginRequest.getPassword();
                userPhone = loginRequest.getPhoneNumber();

                // An empty account or empty password ends the chain here, so the dialog is
                // dismissed without any message.
                if (!"".equals(account)) {
                    this.page.registerPhoneInput.setText("");
                    DatabaseManager.getInstance(this.page.getApplicationContext()).updateValue("account", account);
                    DatabaseManager.getInstance(this.page.getApplicationContext()).updateValue("userphone", userPhone);
                    if (!"".equals(userPass)) {
                        DatabaseManager.getInstance(this.page.getApplicationContext()).updateValue("password", userPass);
                        this.page.availableTimeText.setText("0");
                        this.page.callUserPhoneText.setText(userPhone);
                        new Thread(new ContentRequest(this.page.context, this.page.messageHandler)).start();
                    } else {
                        this.page.loadingDialog.dismiss();
                    }
                } else {
                    this.page.loadingDialog.dismiss();
                }
            } else {
                this.page.loadingDialog.dismiss();
                Toast.makeText(this.page.context, loginRequest.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
            break;
        }
        // Second step of the login chain. It always dismisses the dialog; on success it shows the
        // minutes the server reports and switches the page to input mode 2.
        case 3: {
            ContentRequest contentRequest = (ContentRequest) message.obj;
            this.page.loadingDialog.dismiss();
            if (contentRequest.isSuccess()) {
                this.page.availableTimeText.setText(String.valueOf(contentRequest.getCellMin()));
                this.page.setInputMode(2);
            } else {
                Toast.makeText(this.page.context, contentRequest.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
            break;
        }
        // App detail result. When no phone is stored yet, a hint fades in over two seconds. A
        // timer posts message 265 after five seconds to hide it again on this handler's thread.
        case 261: {
            this.page.loadingDialog.dismiss();
            IntegralDetailRequest detailRequest = (IntegralDetailRequest) message.obj;
            if (detailRequest.isSuccess()) {
                this.page.showAppDetail(detailRequest.getAppInfo());

                userPhone = AppWallManager.getInstance().getUserPhone(this.page.context);
                if( userPhone == null ) {
                    AnimationSet anim = new AnimationSet(true);
                    AlphaAnimation alphaAnim = new AlphaAnimation(0.0F, 1F);
                    alphaAnim.setDuration(2000);
                    alphaAnim.setStartOffset(0);
                    anim.addAnimation(alphaAnim);
                    
                    this.page.detailHintLayout.setVisibility(View.VISIBLE);
                    this.page.detailHintLayout.setAnimation( anim );
                    // Each detail result makes a new timer and stores it in refreshTimer in place
                    // of the previous reference.
                    this.page.refreshTimer = new Timer();
                    TimerTask task = new HintHideTask(this);
                    this.page.refreshTimer.schedule(task, 5000);
                }
            } else {
                Toast.makeText(this.page.context, detailRequest.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
            break;
        }
        // Call request result. The request's message is shown on every outcome, since isSuccess is
        // not checked.
        case 4: {
            ClientInfoRequest clientInfoRequest = (ClientInfoRequest) message.obj;
            this.page.loadingDialog.dismiss();
            Toast.makeText(this.page.context, clientInfoRequest.getErrorMessage(), Toast.LENGTH_LONG).show();
            break;
        }
        // The fetched apps are added to the AppWall's shared list; a new adapter over the whole
        // merged list then replaces the grid's adapter.
        case 258: {
            IntegralListRequest listRequest = (IntegralListRequest) message.obj;
            if( listRequest.isSuccess() ) {
                AppWall wall = (AppWall) this.page.getParent();
                wall.addApps(listRequest.getAppInfos(), true);
                this.page.recAdapter = new CallTabAdapter(this.page, wall.getApps());
                this.page.recGrid.setAdapter(this.page.recAdapter);
            }
            break;
        }
        // Posted by HintHideTask from its timer thread, so the hint is hidden on this handler's
        // thread.
        case 265:
            this.page.hideDetailHint();
            break;
        }

    }
}
