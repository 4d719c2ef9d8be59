package io.velradex.onpremise.agents.testlistener.main;

/**
 * Tells whether the current class (re)definition was started by a mocking framework, by looking
 * for its frames on the current stack.
 */
public final class MockDetector {

    private static final String[] MOCK_FRAMEWORK_PACKAGES = {
            "org.mockito.", "org.powermock.", "mockit.", "org.easymock.", "io.mockk."
    };

    public static boolean isMockCall() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            for (String mockPackage : MOCK_FRAMEWORK_PACKAGES) {
                // Every prefix ends with a dot, so only those packages match; "mockit." does not
                // match a package named "mockito".
                if (element.getClassName().startsWith(mockPackage)) {
                    return true;
                }
            }
        }
        return false;
    }

    private MockDetector() {
    }
}
