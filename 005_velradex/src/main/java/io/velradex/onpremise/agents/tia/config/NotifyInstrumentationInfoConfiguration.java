/*
 * Holds the settings for notifying about instrumentation info and turns them into named properties
 * for string output. Lombok generates the accessors. buildSessionId defaults to an empty string
 * and the nested settings to a fresh instance, so neither starts out null. createPropConverters
 * adds each field as a simple property, except the nested settings, which get their own converter.
 * toString passes that work to the inherited property printer.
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
public class NotifyInstrumentationInfoConfiguration extends SLAgentFlexConfiguration {

    private String buildSessionId = "";
    private String token;
    private String server;
    private String proxy;
    private String testStage;
    private String module;
    private String packagesIncluded;
    private NotifyInstrumentationInfoSettings notifyInstrumentationInfoSettings = new NotifyInstrumentationInfoSettings();

    /**
     * Always returns null, so this configuration never names a token file.
     */
    public String getTokenFile() {
        return null;
    }

    /**
     * Always returns null, like getTokenFile.
     */
    public String getBuildSessionIdFile() {
        return null;
    }

    /**
     * True only when testStage is exactly "Unit Tests", with case counted; a null stage gives
     * false.
     */
    public boolean isDefaultTestStage() {
        return "Unit Tests".equals(testStage);
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("token", token);
        propConverts.add(new NotifyInstrumentationInfoSettings.NotifyInstrumentationInfoSettingsPropValueConverter(
                "notifyInstrumentationInfoSettings", notifyInstrumentationInfoSettings));
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("module", module);
        propConverts.putSimpleProperty("testStage", testStage);
        propConverts.putSimpleProperty("packagesIncluded", packagesIncluded);
        return propConverts;
    }

    @Override
    public String toString() {
        return toStringProperties("NotifyInstrumentationInfoConfiguration", true, WITHOUT_CONVERTER);
    }

}
