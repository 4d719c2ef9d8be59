/*
 * Pauses the current thread for milliseconds or whole seconds, returning early without error if
 * interrupted.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ThreadUtils {
	public static void sleepMillis(long millis) {
        try {
          Thread.sleep(millis);
        } catch (InterruptedException e) {}
	}

    public static void sleepSecs(int secs) {
        sleepMillis(secs * 1000);
    }
}
