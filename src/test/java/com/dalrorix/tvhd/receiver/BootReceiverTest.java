/*
 * Checks that a boot-completed broadcast launches StartActivity only when the autoStart preference
 * is true. boot stores the preference, sends the broadcast, and runs the main looper so the
 * receiver executes. It then returns the next activity intent Robolectric recorded, or null.
 */
package com.dalrorix.tvhd.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalrorix.tvhd.activity.StartActivity;
import com.dalrorix.tvhd.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private Intent boot(boolean autoStart) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setParam(app, "autoStart", autoStart);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootWithAutoStartStartsApp() {
        Intent started = boot(true);
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        // A receiver has no task of its own, so the launch must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootWithAutoStartOffStartsNothing() {
        assertNull(boot(false));
    }
}
