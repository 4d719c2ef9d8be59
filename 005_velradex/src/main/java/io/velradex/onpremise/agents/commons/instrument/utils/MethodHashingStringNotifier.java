package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;

import lombok.Data;

/**
 * Sends the text a method's hash was taken from to the VelraDex cockpit, for the methods the
 * configuration names, so a hash that changes unexpectedly can be explained. The configuration is
 * one shared object that the agent's configuration holds; the remote configuration sets it, then
 * onConfigurationChanged takes the new method list.
 */
public class MethodHashingStringNotifier {

    @Data
    public static class MethodHashingStringNotifierConfiguration {
        private boolean enabled;
        /**
         * Comma-separated wildcard patterns over "class.method", e.g. "com.acme.Order.total*".
         */
        private String methods;
    }

    /**
     * Final and changed in place, so whoever holds getConfig sees later values.
     */
    private static final MethodHashingStringNotifierConfiguration CONFIG = new MethodHashingStringNotifierConfiguration();

    /**
     * Volatile so a pattern rebuilt on a configuration change is seen by other threads without
     * locking.
     */
    private static volatile WildcardPattern methodsPattern = new WildcardPattern(null);

    public static MethodHashingStringNotifierConfiguration getConfig() {
        return CONFIG;
    }

    public static void onConfigurationChanged() {
        // Must follow any change of CONFIG's methods; the pattern is not rebuilt otherwise.
        methodsPattern = new WildcardPattern(CONFIG.getMethods());
    }

    public static void notifyCockpitWithHashingString(MethodSignature mSig, String hashingString) {
        String method = mSig.getClassName() + "." + mSig.getName();
        // enabled is read on each call, so turning it off takes effect without rebuilding the
        // pattern.
        if (CONFIG.isEnabled() && methodsPattern.matches(method)) {
            AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO,
                    String.format("hashing string of '%s%s', hash '%s':%n%s", method, mSig.getDescriptor(), mSig.getHash(), hashingString));
        }
    }
}
