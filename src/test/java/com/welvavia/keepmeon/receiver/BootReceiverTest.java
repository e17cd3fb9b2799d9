/*
 * Checks that the boot receiver follows the "service" preference by broadcasting BOOT_COMPLETED to
 * the Robolectric application and reading which service is then started.
 */
package com.welvavia.keepmeon.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welvavia.keepmeon.service.KeepMeOnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling runs the receiver on the main looper; getNextStartedService removes what it returns,
     * so each boot sees only its own start, or null.
     */
    private Intent bootAndGetStartedService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceUnlessSavedOff() {
        // Never saved counts as on.
        assertEquals(KeepMeOnService.class.getName(), bootAndGetStartedService().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("service", false).commit();
        assertNull(bootAndGetStartedService());
    }
}
