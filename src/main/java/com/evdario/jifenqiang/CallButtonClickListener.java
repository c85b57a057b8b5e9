/*
 * Handles the call page's buttons. Each button is identified by a numeric tag that selects
 * registration, a switch to the present tab, a call request or closing the hint. Network work runs
 * on new threads, and results go to the page's messageHandler. Validation failures end in a single
 * short toast.
 */
package com.evdario.jifenqiang;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import unnamed.ClientInfoRequest;
import unnamed.LoginRequest;

final class CallButtonClickListener implements View.OnClickListener {
    private CallTabPage page;

    CallButtonClickListener(CallTabPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
    	String tag = view.getTag()+"";
        // An empty tag maps to 0, which matches no case and does nothing.
        int cmd = "".equals(tag)?0:Integer.parseInt(tag);
        String errMsg = "";
        switch( cmd ) {
        // Registration needs a phone number of exactly 11 characters. The loading dialog is
        // created once and reused; CallTabHandler dismisses it when the login chain finishes.
        case 4097:
            String userPhone = this.page.registerPhoneInput.getText().toString();
            if (userPhone == null || "".equals(userPhone)) {
		errMsg = "请输入您的手机号码，方可领取话费。";
            } else if (userPhone.length() != 11) {
		errMsg = "您的手机号码输入有误，请重新输入。";
            } else {
                if (this.page.loadingDialog == null) {
                    this.page.loadingDialog = new ProgressDialog(this.page.context);
                    this.page.loadingDialog.setMessage("请稍候...");
                }
                this.page.loadingDialog.show();
                new Thread(new LoginRequest(this.page.context, userPhone, this.page.messageHandler)).start();
            }
        	break;
        // The page's parent must be the AppWall host for this cast to hold.
        case 4101:
        	((AppWall)this.page.getParent()).showPresentTab();
        	break;
        // Calling needs only a non-empty number; the ClientInfoRequest result comes back as
        // message 4 and the dialog is dismissed there.
        case 4098:
            String callPhone = this.page.callPhoneInput.getText().toString();
            if (callPhone != null && !"".equals(callPhone)) {
                if (this.page.loadingDialog == null) {
                    this.page.loadingDialog = new ProgressDialog(this.page.context);
                    this.page.loadingDialog.setMessage("请稍候...");
                }
                this.page.loadingDialog.show();
                new Thread(new ClientInfoRequest(this.page.context, this.page.messageHandler, callPhone)).start();
            } else {
            	errMsg = "请输入您要拨打的号码";
            }
        	break;
        case 4102:
        	page.hideDetailHint();
        	break;
        }

    	// errMsg stays empty on every successful path, so a toast appears only for a validation
    	// failure.
    	if( !"".equals(errMsg) )
    		Toast.makeText(page.context, errMsg, Toast.LENGTH_SHORT).show();
    }
}
