/*
 * Holds the agent settings the test impact analysis logic reads: build session, server access,
 * test stage, module and the nested TIA settings. It also describes how each of these properties
 * is turned into text, through the converter list and the string form built from it.
 */
package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.infra.configuration.SLAgentFlexConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * POJO of agent configuration as relevant for TIA agent
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@SuppressWarnings("checkstyle:MethodTypeParameterName")
public class TIAConfiguration extends SLAgentFlexConfiguration {
    private String buildSessionId = "";
    private String token;
    private String server;
    private String proxy;
    private String testStage;
    private String module;
    /**
     * Starts as a default instance rather than null, because the manager reads the enabled flag
     * and input file from it without a null check.
     */
    private TiaSettings tiaSettings = new TiaSettings();

    
    public String getTokenFile() {
        return null;
    }

    public String getBuildSessionIdFile() {
        return null;
    }
 
    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();

        propConverts.putSimpleProperty("buildSessionId", this.buildSessionId);
        propConverts.putSimpleProperty("token", this.token);
        propConverts.add(new TiaSettings.TiaSettingsPropValueConverter("tiaSettings", this.tiaSettings));
        propConverts.putSimpleProperty("server", this.server);
        propConverts.putSimpleProperty("proxy", this.proxy);
        propConverts.putSimpleProperty("module", this.module);
        propConverts.putSimpleProperty("testStage", this.testStage);
        return propConverts;
    }

    
    public String toString() {
        return toStringProperties("TIAConfiguration", true, WITHOUT_CONVERTER);
    }
}
