/*
 * Callback that receives the build-end information with its build tags and exposes the plugin
 * logger.
 */
package io.velradex.plugins.engine.lifecycle;

import java.util.Map;

import org.slf4j.Logger;

public interface BuildEndListener {

    void notifyBuildEndInfo(BuildEndInfo buildEndInfo, Map<String, String> buildTags);

    Logger getPluginLogger();
}
