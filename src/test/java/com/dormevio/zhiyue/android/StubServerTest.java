package com.dormevio.zhiyue.android;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.ServerStub;

/**
 * Runs each test with a fresh server stand-in on the port of api_base, and waits for background
 * work while the main looper runs its posts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

	protected ServerStub server;

	@Before
	public void startServer() throws Exception {
		// The port must match the one in api_base.
		server = ServerStub.start(8765);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// This allows at most 100 rounds of 50 ms, about 5 seconds. Each round lets background
		// threads work and then runs main-looper posts due in that span.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		// A last idle runs posts queued by the final background step before the result is checked.
		ShadowLooper.idleMainLooper();
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
