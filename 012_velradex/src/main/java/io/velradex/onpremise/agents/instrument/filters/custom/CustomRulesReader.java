/*
 * Loads the customer's method exclude rules from a JSON file named by the path given at
 * construction. Every failure is reported through AgentLifeCycle and replaced by a fresh
 * CustomMethodExcludeRules, so read never returns null. The failures covered are a missing name, a
 * missing file, a null parse result and an exception while reading.
 */
package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.AllArgsConstructor;

import java.io.File;

@AllArgsConstructor
public class CustomRulesReader {

    private static Logger LOG = LogFactory.getLogger(CustomRulesReader.class);

    public static final String FILE_NOT_EXISTS_FMT = "Custom rules file '%s' not exists in working directory '%s'";
    public static final String FILE_READ_ERROR_FMT = "Failed to read custom rules file '%s' in working directory '%s'";

    /**
     * The path is used as given. new File resolves a relative name against the process's current
     * directory, while the messages show DefaultDirs.WORKING_DIR alongside the name.
     */
    private String rulesFileName;

    public CustomMethodExcludeRules read() {
        if (StringUtils.isNullOrEmpty(rulesFileName)) {
            LOG.info("No rules file was provided; customer rules filter is empty");
            return returnEmptyRules();
        }

        LOG.info("Loading customer rules from '{}', working directory: '{}'", rulesFileName, DefaultDirs.WORKING_DIR);

        File rulesFile = new File(rulesFileName);
        // A missing file is reported as a warning rather than thrown, and the caller still
        // receives empty rules.
        if (rulesFile.exists()) {
            return readFile(rulesFile);
        } else {
            AgentLifeCycle.notifyWarningMsg(String.format(FILE_NOT_EXISTS_FMT, rulesFileName, DefaultDirs.WORKING_DIR));
        }

        return returnEmptyRules();
    }

    private CustomMethodExcludeRules readFile(File rulesFile) {
        try {
            // Catches every Exception, parse errors included, and reports it with the same message
            // format that a null result uses.
            CustomMethodExcludeRules customerRules = JsonObjectMapper.toObject(rulesFile, CustomMethodExcludeRules.class);
            if (customerRules != null) {
                LOG.info("Loaded from file {}", customerRules);
                return customerRules;
            } else {
                AgentLifeCycle.notifyWarningMsg(String.format(FILE_READ_ERROR_FMT, rulesFileName, DefaultDirs.WORKING_DIR));
            }
        } catch (Exception e) {
            AgentLifeCycle.notifyException(this.getClass(), String.format(FILE_READ_ERROR_FMT, rulesFileName, DefaultDirs.WORKING_DIR), e);
        }

        return returnEmptyRules();
    }

    /**
     * Creates a new instance on each call, so callers do not share one empty rules object.
     */
    private CustomMethodExcludeRules returnEmptyRules() {
        return new CustomMethodExcludeRules();
    }
}
