/*
 * Tuning options for test-impact analysis: polling interval and timeout, a cap on logged excluded
 * tests, the granularity for TestNG tests, and feature switches. Lombok generates the accessors.
 * getPollingIntervalSec is written by hand so that an unset interval falls back to a default
 * chosen by testExclusionsV3Enabled. The nested converter renders every option as attributes when
 * the configuration is printed, using the derived interval rather than the raw field. clone
 * returns a shallow copy made by Object.clone.
 */
package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
public class TiaSettings implements Cloneable {
    public static final int POLLING_INTERVAL_SEC_DEFAULT = 1;
    public static final int POLLING_INTERVAL_SEC_DEFAULT_TEST_EXCLUSIONS_V2 = 5;
    public static final int POLLING_TIMEOUT_SEC_DEFAULT = 60;
    public static final int EXCLUDED_TESTS_LOG_MAX_DEFAULT = 200;

    private boolean disabled = false;
    private String inputFile = "";
    /**
     * Boxed so that null means not set, which makes getPollingIntervalSec use the
     * version-dependent default.
     */
    private Integer pollingIntervalSec;
    /**
     * A value of zero disables polling through isPollingDisabled.
     */
    private int pollingTimeoutSec = 60;
    private int excludedTestsLogsMax = EXCLUDED_TESTS_LOG_MAX_DEFAULT;
    private String testNgTestLevelInput = "";
    /**
     * Null leaves the choice to the test stage in TIAConfiguration.resolveModule.
     */
    private Boolean useModuleName;
    private TestNGTestLevel testNgTestLevel = TestNGTestLevel.method;
    /**
     * Must not be null while pollingIntervalSec is unset, because getPollingIntervalSec unboxes it
     * to pick the default.
     */
    private Boolean testExclusionsV3Enabled = true;
    private Boolean enableJUnit3StyleTests = true;

    public int getPollingIntervalSec() {
        if (pollingIntervalSec == null){
            // With no explicit interval, V3 enabled gives 1 second and V3 disabled gives 5.
            return testExclusionsV3Enabled ?
                POLLING_INTERVAL_SEC_DEFAULT :
                POLLING_INTERVAL_SEC_DEFAULT_TEST_EXCLUSIONS_V2;
        }
        return pollingIntervalSec;
    }

    public boolean isPollingDisabled() {
        // Either zero disables polling. For example, timeout 60 with an explicit interval of 0 is
        // disabled, while an unset interval alone never is, since its defaults are 1 or 5.
        return 0 == getPollingTimeoutSec() || 0 == getPollingIntervalSec();
    }

    public enum TestNGTestLevel {
        method,
        testClass,
        suiteTest
    }

    @Override
    public TiaSettings clone() throws CloneNotSupportedException {
        return (TiaSettings) super.clone();
    }

    public static class TiaSettingsPropValueConverter extends TypePropertyConverter<TiaSettings> {

        public TiaSettingsPropValueConverter(String name, TiaSettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            builder.append(toStringAttr("disabled", getValue().isDisabled()));
            builder.append(toStringAttr("inputFile", getValue().getInputFile()));
            // Uses the getter, so an unset interval prints as its derived default rather than
            // null.
            builder.append(toStringAttr("pollingIntervalSec", getValue().getPollingIntervalSec()));
            builder.append(toStringAttr("pollingTimeoutSec", getValue().getPollingTimeoutSec()));
            builder.append(toStringAttr("excludedTestsLogsMax", getValue().getExcludedTestsLogsMax()));
            builder.append(toStringAttr("useModuleName", getValue().getUseModuleName()));
            builder.append(toStringAttr("testNgTestLevelInput", getValue().getTestNgTestLevelInput()));
            builder.append(toStringAttr("testNgTestLevel", getValue().getTestNgTestLevel()));
            builder.append(toStringAttr("testExclusionsV3Enabled", getValue().getTestExclusionsV3Enabled()));
            builder.append(toStringAttr("enableJUnit3StyleTests", getValue().getEnableJUnit3StyleTests()));
            return builder.toString();
        }
    }
}
