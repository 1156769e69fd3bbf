/*
 * Checks, without main or a caller, that noifile_tsm3u8's broadcast receiver starts the service
 * with the received intent carried in the b4a_internal_intent extra. It then checks that the
 * started service holds a wake lock and that destroying the service releases it.
 */
package com.pelriren.mixdownloader.save.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	@Test
	public void receiverStartsServiceThatHoldsWakeLockUntilDestroyed() {
		// Clears any processBA left by an earlier test, so the service is created as in a fresh
		// process.
		Host.newProcess();
		Application app = RuntimeEnvironment.getApplication();
		new noifile_tsm3u8.noifile_tsm3u8_BR().onReceive(app, new Intent("go"));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(noifile_tsm3u8.class.getName(), start.getComponent().getClassName());
		assertEquals("go", ((Intent) start.getParcelableExtra("b4a_internal_intent")).getAction());

		ServiceController<noifile_tsm3u8> service = Robolectric.buildService(noifile_tsm3u8.class, start).create().startCommand(0, 0);
		// The newest wake lock created, taken to be the service's.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		service.destroy();
		assertFalse(lock.isHeld());
	}
}
