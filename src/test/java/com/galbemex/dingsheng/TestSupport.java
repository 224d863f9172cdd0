package com.galbemex.dingsheng;

import static org.junit.Assert.fail;

import com.galbemex.dingsheng.service.NewsServer;

import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import newsbackend.NewsBackend;

import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: the stand-in backend on 127.0.0.1:80 (the news hosts point there through
 * stubs/hosts), a fresh news store per test, and a bounded wait that runs the main looper.
 */
public class TestSupport {

	/** Starts the stand-in backend once per test JVM; later calls find the port taken. */
	public static void startBackend() {
		try {
			NewsBackend.start(80, Paths.get("stubs/backend/data"));
		} catch (UncheckedIOException alreadyRunning) {
			// started by an earlier test
		}
	}

	/** NewsServer keeps the first context it is given: each test's application gets its own. */
	public static void resetStore() {
		try {
			Field inst = NewsServer.class.getDeclaredField("mInst");
			inst.setAccessible(true);
			inst.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
