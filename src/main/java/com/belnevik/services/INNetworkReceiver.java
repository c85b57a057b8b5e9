/*
 * Checks connectivity on every broadcast it is registered for and marks the upgrade service as
 * canceled when none is available.
 */
package com.belnevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels the upgrade download once no network is left.
 */
final class INNetworkReceiver extends BroadcastReceiver {
    private UpgradeService service;

    INNetworkReceiver(UpgradeService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!UpgradeService.isNetworkAvailable(context)) {
            // Only ever sets the flag; nothing here clears it when the network returns.
            service.isCanceled = true;
        }
    }
}
