/*
 * Holds a named test's run record. Its nested record merges method outcomes so that one failure
 * wins and the test counts as skipped only while every method so far was skipped.
 */
package io.velradex.onpremise.agents.testng.listeners;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.testng.ITestContext;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TestRunInfo {
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class TestRunDetails {
        private long started;
        private long ended;
        private TestRunResult result;
        private ITestContext testContext;

        /**
         * Starts true and is cleared by any passed or failed method.
         */
        private boolean allMethodsSkipped = true;
        private boolean testStartReported = false;
        private boolean testEndReported = false;

        public TestRunDetails(long started) {
            this.started = started;
        }

        public void appendMethodEndResult(long methodEnded, TestRunResult methodResult) {

            // Skip outcomes pass 0 and so never move the end time; a test with only skips keeps
            // ended 0, and its negative duration is replaced by 0 when reported.
            this.ended = Math.max(methodEnded, ended);

            switch (methodResult) {
                case FAILED:
                    allMethodsSkipped = false;
                    this.result = methodResult;
                    break;
                case PASSED:
                    allMethodsSkipped = false;
                    // Example: FAILED then PASSED stays FAILED, while SKIPPED then PASSED becomes
                    // PASSED.
                    if (this.result != TestRunResult.FAILED) { // failures are worse. We don't override them.
                        this.result = methodResult;
                    }
                    break;
                case SKIPPED:
                    // if all the methods are skipped, mark the test as skipped.
                    // If some are skipped and some are failures (etc.) mark the test as the other result.
                    if (allMethodsSkipped) {
                        this.result = TestRunResult.SKIPPED;
                    }
                    break;
            }
        }

        public long getDuration() {
            return ended - started;
        }
    }

    private String name;

    private TestRunDetails testRunDetails;
}
