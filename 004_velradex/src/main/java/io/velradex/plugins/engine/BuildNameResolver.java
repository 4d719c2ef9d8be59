/*
 * Maps a build name to the one actually used: the exact tag SL_Timestamp becomes the given epoch
 * milliseconds formatted as yyyy.MM.dd-HH.mm in the JVM's default zone, and any other value, null
 * included, is returned unchanged.
 */
package io.velradex.plugins.engine;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import io.velradex.dependencies.org.slf4j.Logger;

public class BuildNameResolver {

    private static final Logger LOGGER = LogFactory.getLogger(BuildNameResolver.class);

    public static final String TIMESTAMP_AS_BUILDNAME_TAG = "SL_Timestamp";
    public static final String BUILDNAME_TIMESTAMP_PATTERN = "yyyy.MM.dd-HH.mm";

    /*
    When the build name is 'TIMESTAMP_AS_BUILDNAME_TAG', it is replaced by a timestamp of the given time.
     */
    public String resolveBuildName(String buildName, long millis) {
        String resolvedBuildName;
        if(TIMESTAMP_AS_BUILDNAME_TAG.equals(buildName)) {
            resolvedBuildName = generateTimestamp(millis);
            LOGGER.warn("Resolved 'buildName' as timestamp '{}'", resolvedBuildName);
        }
        else {
            resolvedBuildName = buildName;
        }
        return resolvedBuildName;
    }

    private String generateTimestamp(long millis) {
        Date d = new Date(millis);

        // The pattern stops at minutes, so any two times within the same minute resolve to the
        // same build name; a new formatter is made on each call, so no formatter state is shared
        // between calls.
        DateFormat dateFormat = new SimpleDateFormat(BUILDNAME_TIMESTAMP_PATTERN);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(d);
    }
}
