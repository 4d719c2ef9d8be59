/*
 * Stores the options for test impact analysis with their defaults, and supplies a converter that
 * writes each option as a named attribute. Polling counts as off when either the timeout or the
 * interval is zero. clone gives a field-by-field copy.
 */
package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

@Data
public class TiaSettings implements Cloneable {

	/**
	 * Default interval and timeout in seconds. At 1 and 60 neither is zero, so polling stays on by
	 * default.
	 */
	public static final int POLLING_INTERVAL_SEC_DEFAULT = 1;
	public static final int POLLING_TIMEOUT_SEC_DEFAULT = 60;
	public static final int EXCLUDED_TESTS_LOG_MAX_DEFAULT = 200;

	public enum TestNGTestLevel {
		// Default, exclude should happen on the test method level
		method,

		// Exclude should happen only on test class level.
		testClass,

		// Exclude at suite test level.
		suiteTest
	}

	private boolean disabled = false;
	private String inputFile = "";
	private int pollingIntervalSec = POLLING_INTERVAL_SEC_DEFAULT;
	private int pollingTimeoutSec = POLLING_TIMEOUT_SEC_DEFAULT;
	private int excludedTestsLogsMax = EXCLUDED_TESTS_LOG_MAX_DEFAULT;
	private String testNgTestLevelInput = "";
	/**
	 * Null means not set, which lets TIAConfiguration.resolveModule fall back to the test stage;
	 * true or false overrides it.
	 */
	private Boolean useModuleName;
	private TestNGTestLevel testNgTestLevel = TestNGTestLevel.method;
	private Boolean enableJUnit3StyleTests = true;

	public boolean isPollingDisabled() {
		int pollingTimeout = getPollingTimeoutSec();
		int pollingInterval = getPollingIntervalSec();

		// Example: timeout 60 and interval 0 gives true. Only an exact zero counts, so negative
		// values leave polling on.
		return 0 == pollingTimeout || 0 == pollingInterval;
	}

	@Override
	public TiaSettings clone() throws CloneNotSupportedException {
		// super.clone succeeds because the class implements Cloneable, so the declared exception
		// is not raised here.
		return (TiaSettings) super.clone();
	}

	public static class TiaSettingsPropValueConverter extends TypePropertyConverter<TiaSettings> {

		public TiaSettingsPropValueConverter(String name, TiaSettings value) {
			super(name, value);
		}

		@Override
		protected String convertAttrs() {
			// Appends one attribute per option in a fixed order, writing both the raw
			// testNgTestLevelInput text and the testNgTestLevel enum.
			StringBuilder builder = new StringBuilder();
			builder.append(toStringAttr("disabled", getValue().isDisabled()));
			builder.append(toStringAttr("inputFile", getValue().getInputFile()));
			builder.append(toStringAttr("pollingIntervalSec", getValue().getPollingIntervalSec()));
			builder.append(toStringAttr("pollingTimeoutSec", getValue().getPollingTimeoutSec()));
			builder.append(toStringAttr("excludedTestsLogsMax", getValue().getExcludedTestsLogsMax()));
			builder.append(toStringAttr("useModuleName", getValue().getUseModuleName()));
			builder.append(toStringAttr("testNgTestLevelInput", getValue().getTestNgTestLevelInput()));
			builder.append(toStringAttr("testNgTestLevel", getValue().getTestNgTestLevel()));
			builder.append(toStringAttr("enableJUnit3StyleTests", getValue().getEnableJUnit3StyleTests()));
			return builder.toString();
		}
	}

}
