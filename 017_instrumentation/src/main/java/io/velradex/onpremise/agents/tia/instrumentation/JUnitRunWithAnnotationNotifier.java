/*
 * Reports each distinct JUnit runner named by a class's RunWith annotation, once. The static entry
 * point reads the class signature's annotations, takes the first simple value of the annotation
 * named "RunWith", and passes it with the class name to the synchronized instance method. That
 * method records runners in a set held by the single enum constant. Only the first sighting of a
 * runner is logged at info level and sent as a super-user message. Later classes with the same
 * runner produce only a debug line, until reset empties the set so runners are reported again.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public enum JUnitRunWithAnnotationNotifier {
    INSTANCE;

    /**
     * Logging goes under the AgentLifeCycle category, not under this enum's own name.
     */
    private final static Logger LOG = LogFactory.getLogger(AgentLifeCycle.class);

    /**
     * Runner values already reported; the private notify method reads and grows it under the
     * instance lock.
     */
    private final HashSet<String> runWithAnnotationIdentifierSet = new HashSet<>();

    public static void reset() {
        INSTANCE.runWithAnnotationIdentifierSet.clear();
    }

    public static void notifyJunitRunWithAnnotation(ClassSignature classSignature) {
        List<AnnotationInfo> annotationInfoList = classSignature.getAnnotations();
        if (annotationInfoList.isEmpty()) {
            return;
        }

        String runWithAnnotationValue = getRunWithAnnotationValue(annotationInfoList);
        // A null value covers both a missing RunWith annotation and one without simple values;
        // empty strings are skipped too.
        if (StringUtils.isNullOrEmpty(runWithAnnotationValue)) {
            return;
        }

        LOG.debug("JUnit test '{}' runs with runner '{}'", classSignature.getClassName(), runWithAnnotationValue);
        INSTANCE.notifyJunitRunWithAnnotation(runWithAnnotationValue, classSignature.getClassName());
    }

    private static String getRunWithAnnotationValue(List<AnnotationInfo> annotationInfoList) {
        for (AnnotationInfo annotationInfo : annotationInfoList) {
            // The name must equal "RunWith" exactly; the first matching annotation wins and any
            // later ones are ignored.
            if ("RunWith".equals(annotationInfo.getName())) {
                return getFirstAnnotationValue(annotationInfo);
            }
        }

        return null;
    }

    private static String getFirstAnnotationValue(AnnotationInfo annotationInfo) {
        // Returns the value of the first entry only
        for (Map.Entry<String, Object> entry : annotationInfo.getSimpleValues().entrySet()) {
            // The loop exits on its first entry, and the cast requires that stored value to be a
            // String.
            return (String) entry.getValue();
        }

        return null;
    }

    private synchronized void notifyJunitRunWithAnnotation(String runner, String className) {
        // Example: the first class using runner X makes the set size 1 and sends one message; a
        // second class with X sends nothing.
        if (!runWithAnnotationIdentifierSet.contains(runner)) {
            runWithAnnotationIdentifierSet.add(runner);
            String message = String.format(
                    "JUnit test '%s' runs with runner '%s'. Used runners set size: %d",
                    className, runner, runWithAnnotationIdentifierSet.size());

            LOG.info(message);
            AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO, message);
        }
    }

}
