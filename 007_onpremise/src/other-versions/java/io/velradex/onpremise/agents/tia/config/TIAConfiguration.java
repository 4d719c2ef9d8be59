/*
 * Holds what a test-impact agent needs to query the exclusions service: server, token, proxy,
 * build session, test stage, module and nested TiaSettings. Both file-path getters return null,
 * and the token and build session are held in fields. createPropConverters lists the properties
 * for the inherited string conversion that toString uses. resolveModule decides whether the module
 * name is sent.
 */
package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.infra.configuration.SLAgentFlexConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class TIAConfiguration extends SLAgentFlexConfiguration {
    private String buildSessionId = "";
    private String token;
    private String server;
    private String proxy;
    private String testStage;
    private String module;
    private String packagesIncluded;
    /**
     * Starts as a fresh instance, so resolveModule can call getTiaSettings() without a null check
     * unless a setter or the all-args constructor replaces it.
     */
    private TiaSettings tiaSettings = new TiaSettings();

    @Override
    public String getTokenFile() {
        return null;
    }

    @Override
    public String getBuildSessionIdFile() {
        return null;
    }

    public boolean isDefaultTestStage()
    {
        // This is an exact, case-sensitive match, and a null stage gives false.
        return "Unit Tests".equals(testStage);
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters()
    {
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("token",token);
        // The nested settings are rendered by their own converter, so each option appears as a
        // separate attribute.
        propConverts.add(new TiaSettings.TiaSettingsPropValueConverter("tiaSettings", tiaSettings));
        propConverts.putSimpleProperty("server",server);
        propConverts.putSimpleProperty("proxy",proxy);
        propConverts.putSimpleProperty("module",module);
        propConverts.putSimpleProperty("testStage",testStage);
        propConverts.putSimpleProperty("packagesIncluded",packagesIncluded);
        return propConverts;
    }

    @Override
    public String toString() {
        return toStringProperties("TIAConfiguration", true, WITHOUT_CONVERTER);
    }

    /**
     * An explicit useModuleName wins: true returns the module and false returns null. When it is
     * unset, the module is returned only for the stage "Unit Tests". For example, stage
     * Integration with no setting gives null.
     */
    public String resolveModule(){
        String rc = null;

        Boolean useModuleName = getTiaSettings().getUseModuleName();
        if (useModuleName != null) {
            if (useModuleName) {
                rc = getModule();
            }
        } else {
            if ("Unit Tests".equals(getTestStage())) {
                rc = getModule();
            }
        }

        return rc;
    }
}
