/*
 * Builds the description of this agent and its host that is sent when an agent starts. Three
 * nested builders each fill one part: the agent instance (from the start request, system
 * properties and environment), the machine, and the Java environment. buildAgentStartInfo runs all
 * three and puts their results into one AgentStartInfo. Each builder creates its data object in
 * its constructor, and InfoBuilder.build then runs fillData on it. If fillData throws,
 * getEmptyData returns that same object with whatever fields were set before the failure, so a
 * partly filled result is still produced.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentStartRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent.AgentStartInfo;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent.AgentStartInfo.AgentInstanceInfo;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent.AgentStartInfo.JavaEnvInfo;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent.AgentStartInfo.MachineInfo;
import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;
import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.JvmUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class AgentStartInfoBuilder {

    private static Logger LOG = LogFactory.getLogger(AgentInstanceInfoBuilder.class);

    /**
     * The three parts are built independently, so a failure inside one fillData leaves only that
     * part partial.
     */
    public static AgentStartInfo buildAgentStartInfo(AgentStartRequest agentRequest) {
        AgentStartInfo startInfo = new AgentStartInfo();
        startInfo.setAgentInfo(buildInstanceInfo(agentRequest));
        startInfo.setMachineInfo(buildMachineInfo());
        startInfo.setTechSpecificInfo(buildJavaEnvInfo());
        return startInfo;
    }

    public static AgentInstanceInfo buildInstanceInfo(AgentStartRequest agentRequest) {
        AgentInstanceInfoBuilder builder = new AgentInstanceInfoBuilder(agentRequest);
        return builder.build();
    }

    public static AgentStartInfo.MachineInfo buildMachineInfo() {
        MachineInfoBuilder builder = new MachineInfoBuilder();
        return builder.build();
    }

    public static JavaEnvInfo buildJavaEnvInfo() {
        JavaEnvInfoBuilder builder = new JavaEnvInfoBuilder();
        return builder.build();
    }

    static class AgentInstanceInfoBuilder extends InfoBuilder<AgentInstanceInfo> {
        private static final String TAGS_SEPARATOR = ",";
        private static final String JVM_ARGS_SEPARATOR = " ";
        /**
         * Both prefixes are lowercased here so fillEnvVars can compare them with lowercased keys,
         * which matches names in any case, such as "Sl_Token" or "Path".
         */
        private static final String SL_ENV_VAR = "SL_".toLowerCase();
        private static final String PATH_ENV_VAR = "PATH".toLowerCase();

        private AgentStartRequest agentRequest;

        /**
         * The constructor runs before build, so exceptions from these calls are not caught by
         * build's catch and reach the caller.
         */
        AgentInstanceInfoBuilder(AgentStartRequest agentRequest) {
            this.agentRequest = agentRequest;
            data = new AgentInstanceInfo(agentRequest.getAgentType(), agentRequest.getAgentDescriptor().getAgentVersion());
        }

        @Override
        protected AgentInstanceInfo getEmptyData() {
            return data;
        }

        @Override
        protected void fillData() {
            data.setBuildSessionId(agentRequest.getAgentDescriptor().getBuildSessionId());
            data.setAppName(agentRequest.getAgentDescriptor().getAppName());
            data.setSendsPing(agentRequest.getAgentDescriptor().isSendsPing());

            if (agentRequest.getConfigProperties() != null) {
                data.setAgentConfig(agentRequest.getConfigProperties());
            }
            if (agentRequest.getToolInfo() != null) {
                data.getTools().add(agentRequest.getToolInfo());
            }

            // Whether the descriptor's id goes to the module id or the lab id depends on the agent
            // type; any other type gets neither.
            fillUniqueModuleIdOrLabId();

            fillTags();
            fillProccessInfo();
            fillRunInfo();

            fillEnvVars();

            LOG.debug("created {}", data);
        }

        private void fillUniqueModuleIdOrLabId() {
            switch (data.getAgentType()) {
                case BuildScanner:
                    data.setUniqueModuleId(agentRequest.getAgentDescriptor().getUniqueModuleIdOrLabId());
                    break;
                case TestListener:
                    data.setLabId(agentRequest.getAgentDescriptor().getUniqueModuleIdOrLabId());
                    break;
                default:
                    break;
            }
        }

        private void fillTags() {
            // For example, sl.tags set to "a, b" gives ["a", " b"], because split does not trim.
            // An absent or empty property leaves the tags unset.
            String tagsPropValue = System.getProperty("sl.tags");
            if (StringUtils.isNotEmpty(tagsPropValue)) {
                data.setTags(Arrays.asList(tagsPropValue.split(TAGS_SEPARATOR)));
            }
        }

        private void fillProccessInfo() {
            data.setProcessId(JvmProcessIdInfo.get());

            // These are Windows variables. A 32-bit process on 64-bit Windows sees
            // PROCESSOR_ARCHITECTURE as x86, but PROCESSOR_ARCHITEW6432 ends in "64", so either
            // check reports x64. When neither variable is set, the result is "x32".
            String arch = System.getenv("PROCESSOR_ARCHITECTURE");
            String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
            String realArch = ((arch != null && arch.endsWith("64")) || (wow64Arch != null && wow64Arch.endsWith("64"))) ? "x64" : "x32";
            data.setProcessArch(realArch);
        }

        private void fillRunInfo() {
            data.setCwd(DefaultDirs.WORKING_DIR);

            String runCmd = JvmUtils.getRunCommand();
            // Splitting on single spaces separates an argument that contains spaces, and two
            // spaces in a row give an empty entry.
            data.setArgv(Arrays.asList(runCmd.split(JVM_ARGS_SEPARATOR)));
        }

        private void fillEnvVars() {
            Map<String, String> allEnvVars = System.getenv();
            Map<String, String> selectedEnvVars = new HashMap<>();
            // Original key casing and values are kept; the prefix test also matches longer names,
            // for example PATHEXT.
            for (String key : allEnvVars.keySet()) {
                String lowCaseKey = key.toLowerCase();
                if (!lowCaseKey.startsWith(SL_ENV_VAR)
                        && !lowCaseKey.startsWith(PATH_ENV_VAR)) {
                    continue;
                }

                selectedEnvVars.put(key, allEnvVars.get(key));
            }

            data.setEnvVars(selectedEnvVars);
        }
    }

    static class MachineInfoBuilder extends InfoBuilder<MachineInfo> {

        /**
         * The Z pattern letter appends the numeric offset, e.g. +0200.
         */
        public static final String LOCAL_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

        MachineInfoBuilder() {
            data = new MachineInfo();
        }

        @Override
        protected MachineInfo getEmptyData() {
            return data;
        }

        @Override
        protected void fillData() {
            data.setMachineName(JvmEnvInfoCollector.getMachineName());
            data.setArch(JvmEnvInfoCollector.getArch());
            data.setOs(JvmEnvInfoCollector.getOs());
            fillLocalTime();
            data.setIpAddress(JvmEnvInfoCollector.getIpAddresses());
        }

        private void fillLocalTime() {
            Calendar calendar = new GregorianCalendar();
            long utcTime = calendar.getTimeInMillis();
            TimeZone localeZone = calendar.getTimeZone();
            // For a zone at UTC+2, this adds 7,200,000 ms to the epoch time. The raw offset does
            // not include daylight saving.
            long localTime = utcTime + localeZone.getRawOffset();

            data.setLocalDateTimeUnix_s(localTime);

            SimpleDateFormat format = new SimpleDateFormat(LOCAL_TIME_FORMAT);
            // The formatter uses the same zone and instant, so the string shows local wall time
            // with its offset, and this one does reflect daylight saving.
            format.setTimeZone(localeZone);
            Date now = new Date(utcTime);
            data.setLocalDateTime(format.format(now));
        }
    }

    static class JavaEnvInfoBuilder extends InfoBuilder<JavaEnvInfo> {
        JavaEnvInfoBuilder() {
            data = new JavaEnvInfo();
        }

        @Override
        protected JavaEnvInfo getEmptyData() {
            return data;
        }

        @Override
        protected void fillData() {
            data.setJavaVendor(JvmEnvInfoCollector.getJavaVendor());
            data.setJavaVersion(JvmEnvInfoCollector.getJavaVersion());
            data.setJvmName(JvmEnvInfoCollector.getJvmName());

            Map<String, String> propMap = new HashMap<String, String>();

            // Only the properties returned by SLPropertiesFilter are copied, into a plain String
            // map.
            Properties slProps = SLPropertiesFilter.getAll();
            for (String key : slProps.stringPropertyNames()) {
                propMap.put(key, slProps.getProperty(key));
            }

            data.setSystemProps(propMap);
        }
    }

    static abstract class InfoBuilder<T> {

        protected T data;

        /**
         * The catch takes Throwable, so errors as well as exceptions from fillData fall back to
         * getEmptyData.
         */
        public T build() {

            try {
                fillData();
                return data;
            } catch (Throwable t) {
                return getEmptyData();
            }
        }

        protected abstract T getEmptyData();

        protected abstract void fillData();
    }

}
