/*
 * Writes a JSON file named by FILE_NAME into targetDir. It holds only those of buildSessionId,
 * labId, collectorUrl and token that are not null, and the lab and collector values come from
 * generalParams.
 */
package io.velradex.plugins.engine.utils;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.plugins.engine.api.PluginParameters;

import java.util.HashMap;
import java.util.Map;

import io.velradex.dependencies.org.slf4j.Logger;

public class AwsLambdaConfigFileWriter {

    private static final Logger LOG = LogFactory.getLogger(AwsLambdaConfigFileWriter.class);

    private static final String FILE_NAME = "velradex-configuration.json";


    public AwsLambdaConfigFileWriter() { }

    public void createAwsLambdaConfigFile(String targetDir, String token, String buildSessionId, PluginParameters.GeneralParams generalParams) {
        // A null directory writes nothing, while an empty one is passed unchanged to
        // PathUtils.join.
        if (targetDir == null) {
            return;
        }

        String slConfigFile = PathUtils.join(targetDir, FILE_NAME);
        LOG.debug("Creating AWS Lambda config file: '{}'", slConfigFile);

        // generalParams must be non-null, since it is read without a check.
        String labId = generalParams.getLabId();
        String collectorUrl = generalParams.getCollectorUrl();

        // Null values are left out as keys rather than written as JSON nulls, so with all four
        // null the file holds an empty object.
        Map<String, String> jsonConfigMap = new HashMap<>();

        if (buildSessionId != null) {
            jsonConfigMap.put("buildSessionId", buildSessionId);
        }

        if (labId != null) {
            jsonConfigMap.put("labId", labId);
        }

        if (collectorUrl != null) {
            jsonConfigMap.put("collectorUrl", collectorUrl);
        }

        if (token != null) {
            jsonConfigMap.put("token", token);
        }

        String jsonFileString = JsonObjectMapper.toJson(jsonConfigMap, true);
        FileAndFolderUtils.writeAllTextToFile(jsonFileString, slConfigFile);

        LOG.debug("AWS Lambda config file '{}' created", slConfigFile);
    }
}
