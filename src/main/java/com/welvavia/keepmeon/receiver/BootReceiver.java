/*
 * On each broadcast it receives, starts KeepMeOnService if the saved service flag allows it.
 */
package com.welvavia.keepmeon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvavia.keepmeon.service.KeepMeOnService;
import com.welvavia.keepmeon.utility.PreferenceHelper;

public class BootReceiver extends BroadcastReceiver {

    //constructor

    public BootReceiver() {
    }

    //override methods

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag reads as true when it was never saved, so a device where it was never set still
        // starts the service.
        if(PreferenceHelper.getIsServiceRunning(context)) {
            Intent i = new Intent(context, KeepMeOnService.class);
            context.startService(i);
        }
    }

}
