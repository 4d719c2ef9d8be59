/*
 * Builds RecurrentTimer instances from a name and a Runnable by returning an anonymous subclass
 * whose getName returns the name and whose run delegates to the callback. Overloads taking a Class
 * derive the name from it, and those without a TimeUnit treat the interval as milliseconds; each
 * one ends in the first overload.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import java.util.concurrent.TimeUnit;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class RecurrentTimerFactory {

    /**
     * Creates recurrent timer
     *
     * @param timerName name
     * @param interval recurrent interval in the given time unit
     * @param timeUnit time unit
     * @param timerFunction callback
     * @return recurrent timer
     */
    public static RecurrentTimer createRecurrentTimer(String timerName, int interval, TimeUnit timeUnit, Runnable timerFunction) {
        // The returned timer is not started; the caller must call start() for the callback to run.
        return new RecurrentTimer(interval, timeUnit) {

            @Override
            public String getName() {
                return timerName;
            }

            @Override
            public void run() {
                timerFunction.run();
            }
        };
    }

    public static RecurrentTimer createRecurrentTimer(String timerName, int intervalMs, Runnable timerFunction) {
        return RecurrentTimerFactory.createRecurrentTimer(timerName, intervalMs, TimeUnit.MILLISECONDS, timerFunction);
    }

    public static RecurrentTimer createRecurrentTimer(Class<?> clazz, int interval, TimeUnit timeUnit, Runnable timerFunction) {
        // For a class named Poller, the timer and its scheduler thread are named PollerTimer.
        return RecurrentTimerFactory.createRecurrentTimer(clazz.getSimpleName() + "Timer", interval, timeUnit, timerFunction);
    }

    public static RecurrentTimer createRecurrentTimer(Class<?> clazz, int intervalMs, Runnable timerFunction) {
        return RecurrentTimerFactory.createRecurrentTimer(clazz, intervalMs, TimeUnit.MILLISECONDS, timerFunction);
    }

}
