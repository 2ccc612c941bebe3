package com.jalnetra.backbone.runtime.network;

/**
 * Fixed-window rate limiter: fire returns true for at most maxCount calls in each window of
 * timeSpan milliseconds.
 */
public class Throttle {
	private final long timeSpan;
	private final long maxCount;
	private long periodTime;
	private long periodCount;

	public Throttle(long timeSpan, long maxCount) {
		this.timeSpan = timeSpan;
		this.maxCount = maxCount;
	}

	public boolean fire() {
		long now = System.currentTimeMillis();
		// periodTime starts at 0, so the first call always opens a window; with (60000, 100),
		// calls 2 to 100 pass and the 101st fails until 60000 ms have passed.
		if (now > periodTime + timeSpan) {
			periodTime = now;
			periodCount = 1;
			return true;
		}

		if (periodCount < maxCount) {
			periodCount++;
			return true;
		}

		return false;
	}
}
