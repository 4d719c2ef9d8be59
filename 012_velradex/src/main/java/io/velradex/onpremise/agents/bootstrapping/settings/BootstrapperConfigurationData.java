/*
 * Holds the bootstrapper settings read from a JSON configuration file. Jackson fills the six
 * string fields and ignores unknown keys, and Lombok supplies the accessors. The server getter
 * prefers the collector URL when one is set, and the property converters register the token only
 * in truncated form.
 */
package io.velradex.onpremise.agents.bootstrapping.settings;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class BootstrapperConfigurationData extends SLAgentConfiguration  implements Cloneable {
    private String server;
    private String proxy;
    private String token;
    private String buildSessionId;
    private String collectorUrl;
    private String labId;

    public String toString(){
        return toStringProperties("BootstrapperConfigurationData", false, WITHOUT_CONVERTER);
    }

    @Override
    public String getServer() {
        // A non-empty collectorUrl wins over server. For example, server "a" with collectorUrl "b"
        // returns "b". Only a null or empty collectorUrl lets server through.
        if (StringUtils.isNotEmpty(collectorUrl)){
            return collectorUrl;
        }
        return server;
    }

    @Override
    public String getProxy() {
        return proxy;
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters(){
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
        // The raw server field is listed here, not getServer(), so server and collectorUrl show up
        // as separate entries.
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("token", TokenTruncated.truncate(token));
        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("labId", labId);
        propConverts.putSimpleProperty("collectorUrl", collectorUrl);
        return propConverts;
    }
}
