/*
 * Reads customer method-exclude rules from a JSON file whose name is given at construction,
 * mapping it through JsonObjectMapper into CustomMethodExcludeRules. Every path that cannot
 * produce rules returns a new empty rules object rather than null: no name, a missing file, a null
 * parse result or a thrown exception. A missing or unreadable file is reported through
 * AgentLifeCycle, while an absent name is only logged.
 */
package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;

@AllArgsConstructor
public class CustomRulesReader {

    private static Logger LOG = LogFactory.getLogger(CustomRulesReader.class);

    public static final String FILE_NOT_EXISTS_FMT = "Custom rules file '%s' not exists in working directory '%s'";
    public static final String FILE_READ_ERROR_FMT = "Failed to read custom rules file '%s' in working directory '%s'";

    private String rulesFileName;

    public CustomMethodExcludeRules read()
    {
        if(StringUtils.isNullOrEmpty(this.rulesFileName))
        {
            LOG.info("No rules file was provided; customer rules filter is empty");
            return returnEmptyRules();
        }

        LOG.info("Loading customer rules from '{}', working directory: '{}'", this.rulesFileName, DefaultDirs.WORKING_DIR);
        // A relative name is resolved by java.io.File against the process's current directory;
        // WORKING_DIR appears only in the messages.
        File rulesFile = new File(this.rulesFileName);
        if (rulesFile.exists())
        {
            return readFile(rulesFile);
        }
        else {
            AgentLifeCycle.notifyWarningMsg(String.format(FILE_NOT_EXISTS_FMT, this.rulesFileName, DefaultDirs.WORKING_DIR));
            return returnEmptyRules();
        }
    }

    private CustomMethodExcludeRules readFile(File rulesFile)
    {
        try
        {
            CustomMethodExcludeRules customerRules = JsonObjectMapper.toObject(rulesFile, CustomMethodExcludeRules.class);
            // A parse that yields null is reported as a read error, then falls through to the
            // empty result at the end.
            if (customerRules != null)
            {
                LOG.info("Loaded from file {}", customerRules);
                return customerRules;
            }
            else
            {
                AgentLifeCycle.notifyWarningMsg(String.format(FILE_READ_ERROR_FMT, this.rulesFileName, DefaultDirs.WORKING_DIR));
            }
        }
        catch (Exception e) {
            // Any exception from parsing is caught and reported with its cause, so a malformed
            // file does not propagate out of read().
            AgentLifeCycle.notifyException(this.getClass(),
                    String.format(FILE_READ_ERROR_FMT, this.rulesFileName, DefaultDirs.WORKING_DIR),
                    e);
        }
        return returnEmptyRules();
    }

    /**
     * A fresh instance per call, so callers never share or mutate a common empty object.
     */
    private CustomMethodExcludeRules returnEmptyRules() { return new CustomMethodExcludeRules(); }

}
