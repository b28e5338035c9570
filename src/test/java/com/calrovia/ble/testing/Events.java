/*
 * Collects text events in a thread-safe queue in the order that callbacks add them. A test takes
 * them one by one, each with a five-second wait that fails the test if nothing comes. waitUntil
 * instead polls a condition every 10 ms, up to 500 times.
 */
package com.calrovia.ble.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Events that callbacks report from other threads, read in order by a test
 */
public class Events {
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	public void add(String event) {
		events.add(event);
	}

	/**
	 * The next event, waiting for it a few seconds
	 */
	public String next() throws InterruptedException {
		String event = events.poll(5, TimeUnit.SECONDS);
		assertNotNull("no event came", event);
		return event;
	}

	public void expect(String event) throws InterruptedException {
		assertEquals(event, next());
	}

	/**
	 * Skips events until the given one
	 */
	public void skipTo(String event) throws InterruptedException {
		while (!next().equals(event)) {
		}
	}

	public void expectNone() throws InterruptedException {
		// Waits only 300 ms, so an event arriving later goes unnoticed.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
	}

	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		waitUntil(condition, "condition not met in time");
	}

	/**
	 * failure becomes text only when the wait fails, so its toString can describe the state at
	 * that moment.
	 */
	public static void waitUntil(Callable<Boolean> condition, Object failure) throws Exception {
		for (int i = 0; i < 500; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail(String.valueOf(failure));
	}
}
