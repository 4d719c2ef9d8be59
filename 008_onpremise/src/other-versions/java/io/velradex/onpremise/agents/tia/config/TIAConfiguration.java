/*
 * Holds the TIA agent's settings: several string fields plus a nested TiaSettings object, with
 * Lombok generating accessors, equality and both constructors. createPropConverters builds an
 * ordered list with a simple converter for each string and a dedicated converter for the nested
 * settings, and toString delegates to the inherited toStringProperties helper. The token-file and
 * build-session-id-file getters always return null.
 */
package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.infra.configuration.SLAgentFlexConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TIAConfiguration extends SLAgentFlexConfiguration {

    /**
     * Starts as an empty string, unlike the other string fields, which start null.
     */
    private String buildSessionId="";
    private String token;
    private String server;
    private String proxy;
    private String testStage;
    private String module;
    private String packagesIncluded;
    /**
     * Initialized so a no-arg instance never has null settings; the all-args constructor can still
     * pass null.
     */
    private TiaSettings tiaSettings = new TiaSettings();


    // TIA configuration has no token file
    @Override
    public String getTokenFile() {
        return null;
    }

    // TIA configuration has no build session id file
    @Override
    public String getBuildSessionIdFile() {
        return null;
    }

    public boolean isDefaultTestStage() {
        // Calls equals on the literal, so a null testStage gives false instead of throwing; the
        // match is exact and case-sensitive.
        return "Unit Tests".equals(testStage);
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();

        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("token", token);
        // Wraps the tiaSettings reference held at call time, so replacing the field afterwards
        // doesn't change a list already built.
        propConverts.add(new TiaSettings.TiaSettingsPropValueConverter("tiaSettings", tiaSettings));
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("module", module);
        propConverts.putSimpleProperty("testStage", testStage);
        propConverts.putSimpleProperty("packagesIncluded", packagesIncluded);

        return propConverts;
    }

    @Override
    public String toString() {
        return toStringProperties("TIAConfiguration", true, WITHOUT_CONVERTER);
    }

}
