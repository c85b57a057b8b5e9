/*
 * Timer task that posts message 265 to the call page's handler after the hint delay, so the hint
 * is hidden through the handler rather than on the timer thread.
 */
package com.evdario.jifenqiang;

import android.os.Message;

import java.util.TimerTask;

final class HintHideTask extends TimerTask {
    private CallTabHandler owner;

    HintHideTask(CallTabHandler handler) {
        this.owner = handler;
    }

    @Override
    public final void run() {
        Message message = new Message();
        message.what = 265;
        this.owner.page.messageHandler.sendMessage(message);
    }
}
