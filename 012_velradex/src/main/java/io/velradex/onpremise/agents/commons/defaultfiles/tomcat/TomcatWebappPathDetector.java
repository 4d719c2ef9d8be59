/*
 * Finds the Tomcat webapp folders by reading every Host appBase under the catalina base through
 * ServerXmlParser and turning each one into an absolute path. With no base it returns an empty
 * list. A read failure is logged, and the folders added before it are returned.
 */
package io.velradex.onpremise.agents.commons.defaultfiles.tomcat;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The webapp folders of the Tomcat the agent runs in: the appBase of each Host in
 * {catalina.base}/conf/server.xml, relative ones resolved against catalina.base.
 */
public class TomcatWebappPathDetector {
    private static final Logger LOG = LogFactory.getLogger(TomcatWebappPathDetector.class);

    public List<String> detect() {
        List<String> locations = new ArrayList<>();
        // catalina.base wins, and catalina.home is used only when catalina.base is unset.
        String catalinaBase = System.getProperty("catalina.base", System.getProperty("catalina.home"));
        if (StringUtils.isNullOrEmpty(catalinaBase)) {
            return locations;
        }
        try {
            for (String appBase : new ServerXmlParser(catalinaBase).collectAppBaseValues()) {
                File folder = new File(appBase);
                // An appBase of "webapps" under the base /opt/tomcat becomes /opt/tomcat/webapps,
                // while an absolute appBase is kept as it is.
                locations.add((folder.isAbsolute() ? folder : new File(catalinaBase, appBase)).getAbsolutePath());
            }
        } catch (Exception e) {
            LOG.warn("Could not read the webapp folders of Tomcat at '{}': {}", catalinaBase, e.toString());
        }
        return locations;
    }
}
