/*
 * Holds the agent's settings for test impact analysis (connection values, test stage, module and a
 * nested TiaSettings) and lists them as named properties for text output. resolveModule combines
 * the optional useModuleName flag with the test stage to decide which module, if any, is reported.
 */
package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.commons.TestStageUtils;
import io.velradex.onpremise.agents.infra.configuration.SLAgentFlexConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class TIAConfiguration extends SLAgentFlexConfiguration {

    /**
     * Starts as an empty string rather than null, so an unset session id is registered as empty
     * text.
     */
    private String buildSessionId = "";
    private String token;
    private String server;
    private String proxy;
    private String testStage;
    private String testGroupId;
    private String module;
    private String packagesIncluded;
    private TiaSettings tiaSettings = new TiaSettings();

    @Override
    public String getTokenFile() {
        return null;
    }

    @Override
    public String getBuildSessionIdFile() {
        return null;
    }

    public boolean isUnitTestsStage() {
        return TestStageUtils.isUnitTestsStage(testStage);
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        // Each field is registered under its own name. tiaSettings goes through its own converter,
        // so its values are written one attribute at a time rather than as a single value.
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("token", token);
        propConverts.add(new TiaSettings.TiaSettingsPropValueConverter("tiaSettings", tiaSettings));
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("module", module);
        propConverts.putSimpleProperty("testStage", testStage);
        propConverts.putSimpleProperty("testGroupId", testGroupId);
        propConverts.putSimpleProperty("packagesIncluded", packagesIncluded);
        return propConverts;
    }

    @Override
    public String toString() {
        return toStringProperties("TIAConfiguration", true, WITHOUT_CONVERTER);
    }

    /**
     * Example: with useModuleName null and a unit-test stage, the module is returned. With
     * useModuleName false, null is returned even in that stage.
     */
    public String resolveModule() {
        Boolean useModuleName;
        // If useModuleName is set explicitly, it decides
        if ((useModuleName = getTiaSettings().getUseModuleName()) != null) {
            if (useModuleName) {
                return getModule();
            }
        } else {
            // By default, use the module only in the unit tests stage.
            if (isUnitTestsStage()) {
                return getModule();
            }
        }

        return null;
    }

}
