package com.galbemex.dingsheng;

import static org.junit.Assert.fail;

import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.project.util.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import newsbackend.NewsBackend;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: the stand-in backend on 127.0.0.1:80 (the news hosts point there through
 * stubs/hosts), a fresh news store per test, and a bounded wait that runs the main looper.
 */
public class TestSupport {

	/** While it is closed, the app's requests wait before they are sent; a test opens it. */
	static CountDownLatch gate;

	/**
	 * Starts the stand-in backend once per test JVM (later calls find the port taken) and returns
	 * the paths that the app's HTTP client (HttpUtil's) sends from now on. Each request is kept
	 * reachable: loopj 1.4.4 reaches a response handler only through a WeakReference once its
	 * request has run, and a test runs the main looper only when it idles it, so a GC in between
	 * would drop the answer's callbacks.
	 */
	public static List<String> startBackend() {
		gate = new CountDownLatch(0);
		try {
			NewsBackend.start(80, Paths.get("stubs/backend/data"));
		} catch (UncheckedIOException alreadyRunning) {
			// started by an earlier test
		}
		final List<String> paths = new CopyOnWriteArrayList<String>();
		final List<Runnable> requests = new CopyOnWriteArrayList<Runnable>();
		try {
			Field field = HttpUtil.class.getDeclaredField("mClient");
			field.setAccessible(true);
			AsyncHttpClient client = (AsyncHttpClient) field.get(null);
			ThreadPoolExecutor pool = new ThreadPoolExecutor(10, 10, 30, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>()) {
				@Override
				public Future<?> submit(Runnable request) {
					requests.add(request);
					final CountDownLatch wait = gate;
					return super.submit(() -> {
						try {
							wait.await();
						} catch (InterruptedException e) {
							return;
						}
						request.run();
					});
				}
			};
			pool.allowCoreThreadTimeOut(true);
			client.setThreadPool(pool);
			HttpRequestInterceptor recorder = (request, context) -> paths.add(request.getRequestLine().getUri());
			DefaultHttpClient http = (DefaultHttpClient) client.getHttpClient();
			http.removeRequestInterceptorByClass(recorder.getClass()); // an earlier test's
			http.addRequestInterceptor(recorder);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return paths;
	}

	/** How many of the sent paths contain the part. */
	public static int count(List<String> paths, String part) {
		int n = 0;
		for (String path : paths) {
			if (path.contains(part)) {
				n++;
			}
		}
		return n;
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
