package io.velradex.onpremise.agents.tia.core;

/**
 * Tells whether the tests run in a Gradle test worker: Gradle sets the system property
 * 'org.gradle.test.worker' in every worker JVM it starts.
 */
public class GradleMonitor {

    private static final String GRADLE_TEST_WORKER_PROPERTY = "org.gradle.test.worker";

    private GradleMonitor() {
    }

    public static boolean isGradleRunning() {
        // Only presence is checked; any value, even an empty one, counts.
        return System.getProperty(GRADLE_TEST_WORKER_PROPERTY) != null;
    }
}
