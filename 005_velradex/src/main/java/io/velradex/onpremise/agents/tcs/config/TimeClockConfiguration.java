/*
 * Holds a flat set of agent settings (session id, token, server, proxy, test stage, module,
 * package filter) plus nested time-clock settings, with Lombok supplying accessors.
 * createPropConverters lists these values for the inherited string rendering, and toString
 * delegates to the inherited toStringProperties.
 */
package io.velradex.onpremise.agents.tcs.config;

import io.velradex.onpremise.agents.infra.configuration.SLAgentFlexConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TimeClockConfiguration extends SLAgentFlexConfiguration {

    /**
     * Empty rather than null by default, while the other strings start as null.
     */
    private String buildSessionId = "";
    private String token;
    private String server;
    private String proxy;
    private String testStage;
    private String module;
    private String packagesIncluded;
    private TimeClockSettings timeClockSettings = new TimeClockSettings();

    /**
     * Always null, so this configuration carries no token file path.
     */
    @Override
    public String getTokenFile() {
        return null;
    }

    @Override
    public String getBuildSessionIdFile() {
        return null;
    }

    /**
     * An exact, case-sensitive match on "Unit Tests"; a null stage gives false.
     */
    public boolean isDefaultTestStage() {
        return "Unit Tests".equals(testStage);
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();

        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("token", token);
        // The nested settings go through their own converter under the name "timeClock" instead of
        // as a simple value.
        propConverts.add(new TimeClockSettings.TimeClockSettingsPropValueConverter("timeClock", timeClockSettings));
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("module", module);
        propConverts.putSimpleProperty("testStage", testStage);
        propConverts.putSimpleProperty("packagesIncluded", packagesIncluded);

        return propConverts;
    }

    @Override
    public String toString() {

        return toStringProperties("TimeClockConfiguration", true, WITHOUT_CONVERTER);
    }
}
