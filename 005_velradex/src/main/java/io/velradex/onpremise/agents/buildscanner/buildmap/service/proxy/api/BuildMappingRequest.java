package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.Component;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The build map sent to the server: the build's meta data (application, branch, build, build
 * session, module...), the mapped files and the components of an integration build.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BuildMappingRequest {
    private Map<String, Object> meta;
    /**
     * Jackson leaves the configuration out of the body sent to the server.
     */
    @JsonIgnore
    private ScanConfigurationInfo configuration;
    private List<HashedClassData> files;
    private List<Component> dependencies;

    /**
     * Marked ignored so Jackson does not write this derived count as a property.
     */
    @JsonIgnore
    public int getNumOfReportedFiles() {
        return files == null ? 0 : files.size();
    }

    /**
     * Null lists count as 0: two files with 3 methods and a null list give 3.
     */
    @JsonIgnore
    public int getNumOfReportedMethods() {
        int count = 0;
        if (files != null) {
            for (HashedClassData file : files) {
                count += file.getMethods() == null ? 0 : file.getMethods().size();
            }
        }
        return count;
    }
}
