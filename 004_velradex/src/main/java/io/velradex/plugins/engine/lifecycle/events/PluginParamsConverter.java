/*
 * Flattens the plugin parameters into a string-to-string map by calling, through reflection, the
 * get and is methods declared on the general, build scanner and test listener parameter objects.
 * Map-valued getters are listed in EXCLUDED_GETTERS and are written instead as nested keys such as
 * buildScannerParams.someKey. Null values become the string null, empty maps become empty, and a
 * getter that throws is logged and skipped. The result map is an instance field, so repeated
 * toKeyValueMap calls add to the same map.
 */
package io.velradex.plugins.engine.lifecycle.events;

import io.velradex.plugins.engine.api.PluginParameters;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class PluginParamsConverter {
    /**
     * Filled across all three groups; a key written twice keeps the last value, as HashMap.put
     * overwrites.
     */
    private Map<String, String> propsKeyValueMap = new HashMap<>();

    private PluginParameters params;

    private Logger goalLogger;

    public static final String NULL_VALUE = "null";
    protected static final String EMPTY_VALUE = "empty";
    protected static final String CONTINUE_LIST = ", " ;

    private static String GET_PREFIX = "get";
    private static String IS_PREFIX = "is";

    // Getters skipped by the reflective scan; map-valued ones are added separately as nested keys
    private static String[] EXCLUDED_GETTERS = new String[]{"getSystemProperty", "getVelradexJvmParams",
        "getBuildScannerParams", "getTestListenerJvmParams", "getStaticParams"};

    public PluginParamsConverter(PluginParameters params, Logger goalLogger) {
        this.params = params;
        this.goalLogger = goalLogger;

    }

    public Map<String, String> toKeyValueMap(){
        putSimpleProperties(params.getGeneralParams());
        // Each nested map is added after the simple properties of its group, and only when the
        // group itself is non-null.
        if (params.getGeneralParams() != null) { putMapProperty("velradexJvmParams",params.getGeneralParams().getVelradexJvmParams()); }
        
        putSimpleProperties(params.getBldScanrParams());
        if (params.getBldScanrParams() != null) { putMapProperty("buildScannerParams",params.getBldScanrParams().getBuildScannerParams()); }

        putSimpleProperties(params.getTstListnrParams());
        if (params.getTstListnrParams() != null) { putMapProperty("testListenerJvmParams",params.getTstListnrParams().getTestListenerJvmParams()); }

        return propsKeyValueMap;
    }

    private void putSimpleProperties(Object params) {
        if (params != null) {
            // getDeclaredMethods returns only methods declared on that exact class, not inherited
            // ones, and in no guaranteed order.
            Method[] declaredMethods = params.getClass().getDeclaredMethods();
            for (Method method : declaredMethods) {
                putGetter(method, params);
            }
        }
    }

    private void putMapProperty(String propName, Map<String, ?> propValues){

        // Example: null gives velradexJvmParams=null, an empty map gives velradexJvmParams=empty,
        // and a map holding Xmx to 2g gives velradexJvmParams.Xmx=2g.
        if (propValues == null){
            propsKeyValueMap.put(propName, NULL_VALUE);
        }
        else if (propValues.isEmpty()){
            propsKeyValueMap.put(propName, EMPTY_VALUE);
        }
        else if (propValues != null) {
            for (String nestedKey : propValues.keySet()) {
                Object value = propValues.get(nestedKey);
                propsKeyValueMap.put(String.format("%s.%s", propName, nestedKey), value != null ? value.toString() : NULL_VALUE);
            }
        }
    }

    private void putGetter(Method method, Object params){
        // Any name starting with is passes without an exclusion check, while get methods pass
        // unless they are listed. A matching method that needs arguments makes invoke throw, which
        // the catch below logs.
        if ((method.getName().startsWith(GET_PREFIX) && !isExcludedGetter(method.getName())) || method.getName().startsWith(IS_PREFIX)){

            try {
                String key = extractPropName(method, params);

                Object value = method.invoke(params);
                propsKeyValueMap.put(key, value != null ? value.toString() : NULL_VALUE);
            }
            catch (Exception e){
                goalLogger.error("Failed to read property : '{}'. Error: {}", method, e);
            }
        }
    }

    private boolean isExcludedGetter(String methodName){
        for (String ex : EXCLUDED_GETTERS){
            if (ex.equals(methodName)){
                return true;
            }
        }
        return false;
    }

    private String extractPropName(Method method, Object params) {
        String methodName = method.getName();

        if (methodName.startsWith(GET_PREFIX)){
            methodName = methodName.replaceFirst(GET_PREFIX,"");
        }
        if (methodName.startsWith(IS_PREFIX)){
            methodName = methodName.replaceFirst(IS_PREFIX,"");
        }

        // Strips the prefix and lowercases the first letter, e.g. getLabId becomes labId and
        // isEnabled becomes enabled.
        return methodName.substring(0, 1).toLowerCase() + methodName.substring(1);

    }

}
