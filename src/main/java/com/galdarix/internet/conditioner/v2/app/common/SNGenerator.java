package com.galdarix.internet.conditioner.v2.app.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serial numbers for device commands. The device echoes the number in its status report, which
 * is how CommandTask matches a report to its command.
 */
public class SNGenerator {

	/**
	 * Largest number handed out. Integer.MAX_VALUE and MAX_VALUE - 1 are markers in status
	 * reports (cloud mode, sleeping), -1 and -1000 markers of the result broadcast, and 0 is
	 * left to the device.
	 */
	private static final int MAX_SN = Integer.MAX_VALUE - 2;

	private static final AtomicInteger last = new AtomicInteger(0);

	/**
	 * The next number, from 1 up to MAX_SN and then round again. Thread-safe.
	 */
	public static int sn() {
		while (true) {
			int cur = last.get();
			int next = cur >= MAX_SN ? 1 : cur + 1;
			if (last.compareAndSet(cur, next)) {
				return next;
			}
		}
	}

}
