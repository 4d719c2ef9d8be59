package io.velradex.onpremise.agents.commons.defaultfiles.tomcat;

import java.io.File;

/**
 * Where Tomcat keeps its configuration under its base folder.
 */
public class TomcatConfiguration {
    public static String getServerXmlPath(String root) {
        // On a Unix file system, "/opt/tomcat" gives "/opt/tomcat/conf/server.xml".
        return new File(new File(root, "conf"), "server.xml").getPath();
    }
}
