package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Where the agent runs as part of a web application: on Tomcat (its webapp folders) or in the
 * webapp location given by sl.webappLocation. The default files are looked up there.
 */
@Data
public class WebAppSettings {
    private boolean runningOnTomcat;
    private List<String> tomcatWebappLocations = new ArrayList<>();
    private String webappLocationPropValue;

    public void addLocation(String location) {
        tomcatWebappLocations.add(location);
    }

    /** On JBoss, without sl.webappLocation, the default files are looked up in its deployments folder. */
    public void initJbossLocation() {
        String baseDir = System.getProperty("jboss.server.base.dir");
        // An explicit sl.webappLocation always wins. The JBoss deployments folder is used only
        // when it is unset and jboss.server.base.dir is set.
        if (StringUtils.isNullOrEmpty(webappLocationPropValue) && StringUtils.isNotEmpty(baseDir)) {
            webappLocationPropValue = baseDir + "/deployments";
        }
    }

    public boolean isEmpty() {
        // Empty only when nothing says where to look: not on Tomcat, no Tomcat folders and no
        // webapp location.
        return !runningOnTomcat && tomcatWebappLocations.isEmpty() && StringUtils.isNullOrEmpty(webappLocationPropValue);
    }
}
