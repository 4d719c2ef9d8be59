package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Log helpers of the Maven plugin.
 */
public final class LogUtil {

    /**
     * Group 1 keeps the prefix ("token=" or "token "). Group 2 is the value, up to whitespace or a
     * comma; "sl.token=abc,x" masks only "abc".
     */
    private static final Pattern TOKEN_ARG = Pattern.compile("(token[=\\s]+)([^\\s,]+)");

    private LogUtil() {
    }

    /**
     * Truncates every token value in an agent argument line ("sl.token=...", "-token ...") before it is logged.
     */
    public static String maskToken(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = TOKEN_ARG.matcher(text);
        // StringBuffer is the type that appendReplacement takes here.
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement stops '$' or '\' in the masked value from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + TokenTruncated.truncateOrMask(m.group(2))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The plugin's logger as the agents' framework logger type (the relocated SLF4J Logger): each
     * call goes to the method of the same name, a marker argument dropped.
     */
    public static io.velradex.dependencies.org.slf4j.Logger toFrameworkLogger(Logger logger) {
        return (io.velradex.dependencies.org.slf4j.Logger) Proxy.newProxyInstance(LogUtil.class.getClassLoader(),
                new Class<?>[]{io.velradex.dependencies.org.slf4j.Logger.class}, (proxy, method, args) -> {
                    // toString, equals and hashCode go to the wrapped logger.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(logger, args);
                    }
                    Class<?>[] types = method.getParameterTypes();
                    // args is null for methods with no parameters, such as isDebugEnabled().
                    Object[] values = args == null ? new Object[0] : args;
                    // Marker is matched by simple name because the relocated Marker is a different
                    // class from org.slf4j.Marker.
                    if (types.length > 0 && types[0].getSimpleName().equals("Marker")) {
                        types = Arrays.copyOfRange(types, 1, types.length);
                        values = Arrays.copyOfRange(values, 1, values.length);
                    }
                    // Without the marker, the parameter types are java types shared by both Logger
                    // types. A method with no such match throws NoSuchMethodException.
                    Method target = Logger.class.getMethod(method.getName(), types);
                    return target.invoke(logger, values);
                });
    }
}
