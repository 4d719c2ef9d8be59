/*
 * Holds the test listener agent's settings: plain string options, a participant list, and nested
 * settings objects for features, time clock, instrumentation notices, debug, TIA and
 * OpenTelemetry, on top of the inherited ConfigurationData. clone and cloneIt give a copy whose
 * nested settings are mostly separate objects. The debug getters read straight through to
 * debugSettings. setTestStage keeps the deprecated environmentName equal to the stage.
 * createPropConverters lists every property by name for the string form built in toString.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.commons.configuration.SLRemoteConfiguration;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.environment.EnvironmentData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;
import io.velradex.onpremise.agents.otel.OtelConfiguration;
import io.velradex.onpremise.agents.tcs.config.TimeClockSettings;
import io.velradex.onpremise.agents.tia.config.NotifyInstrumentationInfoSettings;
import io.velradex.onpremise.agents.tia.config.TiaSettings;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class TestListenerConfiguration extends ConfigurationData implements SLRemoteConfiguration {

    /**
     * The default names one class loader class to exclude; a caller can replace it through the
     * setter.
     */
    private String classLoadersExcluded = "org.powermock.core.classloader.MockClassLoader";

    /**
     * Kept for backward compatibility; updated whenever {@link #setTestStage(String)} is called.
     * @deprecated use the test stage instead.
     */
    @Deprecated
    private String environmentName = "Unit Tests";

    private String pathToMetaJson;

    private String jarToExclude;

    private FeaturesData featuresData = new FeaturesData();

    private TimeClockSettings timeClock = new TimeClockSettings();

    private NotifyInstrumentationInfoSettings notifyInstrumentationInfo = new NotifyInstrumentationInfoSettings();

    private DebugSettings debugSettings = new DebugSettings();

    private TiaSettings tiaSettings = new TiaSettings();

    private OtelConfiguration otelConfiguration = new OtelConfiguration();

    private List<ParticipantInfo> testParticipants;

    @Override
    public TestListenerConfiguration clone() {
        try {
            // The parent's clone runs first so the inherited fields are copied. Then five nested
            // settings objects are swapped for their own clones, so changing them on the copy
            // leaves this instance alone. otelConfiguration and testParticipants are not swapped
            // here and stay as the parent's clone left them.
            TestListenerConfiguration cloned = (TestListenerConfiguration) super.clone();
            cloned.setFeaturesData(this.featuresData.clone());
            cloned.setDebugSettings(this.debugSettings.clone());
            cloned.setTimeClock(this.timeClock.clone());
            cloned.setTiaSettings(this.tiaSettings.clone());
            cloned.setNotifyInstrumentationInfo(this.notifyInstrumentationInfo.clone());
            return cloned;
        } catch (CloneNotSupportedException e) {
            // On failure a warning is reported and this very instance is returned. A caller that
            // changes the "copy" then changes the original.
            AgentLifeCycle.notifyExceptionWarning(this.getClass(), "failed to clone data, using the original object", e);
            return this;
        }

    }

    /**
     * The result is whatever Boolean debugSettings holds. These getters need debugSettings to be
     * non-null, which the default keeps unless a setter replaces it.
     */
    public Boolean isShowBytecodeAfterInstrumentation(){
        return debugSettings.getShowBytecodeAfterInstrumentation();
    }

    public Boolean isShowBytecodeBeforeInstrumentation(){
        return debugSettings.getShowBytecodeBeforeInstrumentation();
    }

    public String getIncludedClassesLoadingStackTrace(){
        return debugSettings.getIncludedClassesLoadingStackTrace();
    }

    public boolean isOtelEnabled() {
        // Each step guards the next. A null otelConfiguration or a null enabled flag both give
        // false, never an exception.
        return otelConfiguration != null &&
                otelConfiguration.getEnabled() != null &&
                otelConfiguration.getEnabled();
    }

    // it is only enabled if otel was enabled explicitly
    public boolean isEnablePerThreadCoverage() {
        // The && short-circuits, so the features flag is read only when OpenTelemetry is on. For
        // example, enabled=null gives false whatever featuresData says.
        return isOtelEnabled() && featuresData.getEnablePerThreadCoverage();
    }

    public String getExcludedClassMethods() {
        return debugSettings.getExcludedClassMethods();
    }

    @Override
    public void setTestStage(String testStage) {
        super.setTestStage(testStage);
        // This runs after the parent's setter, so both values match. For example,
        // setTestStage("Integration") also makes environmentName "Integration".
        this.environmentName = testStage;
    }

    @Override
    public String toString() {
        return toStringProperties("TestListenerConfiguration", false, WITHOUT_CONVERTER);
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        // Starting from the parent's list puts inherited properties first. A new field here shows
        // up in toString only if it is added below.
        StringableConfiguration.PropConvertList propConverts = super.createPropConverters();
        propConverts.putSimpleProperty("classLoadersExcluded", this.classLoadersExcluded);
        propConverts.putSimpleProperty("pathToMetaJson", this.pathToMetaJson);
        propConverts.putSimpleProperty("environmentName", this.environmentName);
        propConverts.putSimpleProperty("jarToExclude", this.jarToExclude);
        propConverts.add(new FeaturesData.FeaturesDataPropValueConverter("featuresData", this.featuresData));
        propConverts.putSimplePropList("testParticipants", this.testParticipants);
        propConverts.add(new DebugSettings.DebugSettingsPropValueConverter("debugSettings", this.debugSettings));
        propConverts.add(new NotifyInstrumentationInfoSettings.NotifyInstrumentationInfoSettingsPropValueConverter("notifyInstrumentationInfo", this.notifyInstrumentationInfo));
        propConverts.add(new TimeClockSettings.TimeClockSettingsPropValueConverter("timeClock", this.timeClock));
        propConverts.add(new TiaSettings.TiaSettingsPropValueConverter("tiaSettings", this.tiaSettings));
        propConverts.add(new OtelConfiguration.OtelConfigurationPropValueConverter("otelConfiguration", this.otelConfiguration));

        return propConverts;
    }

    @Override
    public TestListenerConfiguration cloneIt() {
        // This delegates to clone, so it falls back to returning this in the same failure case.
        return clone();
    }

    @Override
    public String getAgentType() {
        // A new EnvironmentData is built on every call instead of being kept in a field.
        return new EnvironmentData().getAgentType();
    }
}
