/*
 * Argument guards that log the failure message at debug level and then throw an
 * IllegalArgumentException carrying that same message.
 */
package io.velradex.onpremise.agents.ftv.util;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class Assert {
    private static final Logger LOG = LogFactory.getLogger(Assert.class);

    public static void hasText(String text, String message){
        // What counts as text is decided by StringUtils.hasText, not by this class.
        if (!StringUtils.hasText(text)){
            LOG.debug(message);
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(Object obj, String message){
        if (obj == null){
            LOG.debug(message);
            throw new IllegalArgumentException(message);
        }
    }
}
