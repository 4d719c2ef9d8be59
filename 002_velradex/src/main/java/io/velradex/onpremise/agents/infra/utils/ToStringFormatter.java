/*
 * Renders collections, properties and maps as numbered multi-line text for logs: empty input gives
 * "empty", otherwise a leading newline and then one "[  n] value" or "[  n] key: value" line per
 * entry. Map and properties output ends without a newline, while collection output ends with one.
 * toStringAsJson turns each list item into JSON text, falling back to toString, and then numbers
 * the resulting strings.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.Printer;
import lombok.experimental.UtilityClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

@UtilityClass
public final class ToStringFormatter {
    private static String EMPTY = "empty";
    private static String EOL = "\n";
    /**
     * %3s pads the counter to width three, so 7 becomes "[  7]"; wider counters are not cut, so
     * 1000 becomes "[1000]".
     */
    private static String CNT_LIST_ENTRY_FROMAT = "[%3s] %s";
    private static String CNT_KEY_ENTRY_FROMAT = CNT_LIST_ENTRY_FROMAT + ": %s";


    public static <T> String toString(Printer<T> printer, T value) {
        return printer.toString(value);
    }

    public static <T> String toString(Collection<T> collection) {
        return toString(collection, 1);
    }

    /**
     * firstCtr sets the first number shown, so a list that continues a previous one can go on from
     * there.
     */
    public static <T> String toString(Collection<T> collection, int firstCtr) {
        StringBuilder buf = new StringBuilder();
        if (collection.isEmpty()){
            buf.append(EMPTY);
        }
        else{
            buf.append(EOL);
            int ctr = firstCtr;
            for (T e : collection){
                buf.append(String.format(CNT_LIST_ENTRY_FROMAT, ctr++, e));
                // ctr is already incremented and never exceeds size + firstCtr, so this test
                // always holds and every entry, the last included, is followed by a newline.
                if (ctr <= collection.size() + firstCtr){
                    buf.append(EOL);
                }
            }
        }
        return buf.toString();
    }

    public static String toString(Properties props) {
        StringBuilder buf = new StringBuilder();
        if (props.isEmpty()){
            buf.append(EMPTY);
        }
        else{
            buf.append(EOL);
            int ctr = 1;
            // Lists only entries whose key and value are both strings, defaults included.
            Set<String> propNames = props.stringPropertyNames();
            for (String key : propNames){
                buf.append(String.format(CNT_KEY_ENTRY_FROMAT, ctr++, key, props.getProperty(key)));
                // After the nth of N entries ctr is n+1, so a newline follows only when n < N and
                // the last line stays unterminated.
                if (ctr <= props.size()){
                    buf.append(EOL);
                }
            }
        }
        return buf.toString();
    }

    public static <K,V> String toString(Map<K,V> map) {
        StringBuilder buf = new StringBuilder();
        if (map.isEmpty()){
            buf.append(EMPTY);
        }
        else{
            buf.append(EOL);
            int ctr = 1;
            for (K key : map.keySet()){
                buf.append(String.format(CNT_KEY_ENTRY_FROMAT, ctr++, key, map.get(key)));
                if (ctr <= map.size()){
                    buf.append(EOL);
                }
            }
        }
        return buf.toString();
    }

    public static <T> String toStringAsJson(List<T> collection, int firstCtr) {
        try{
            return toString(toJsonArray(collection), firstCtr);
        }
        catch (OutOfMemoryError e) {
            return "Failed to convert collection to Json - " + e.toString();
        }
    }

    public static <T> List<String> toJsonArray(List<T> objectsArray) {
        List<String> jsonArray = new ArrayList<>();
        for (T item : objectsArray){
            try {
                jsonArray.add(JsonObjectMapper.toJson(item));
            }
            catch (Exception e) {
                // If an item cannot be serialized, its toString output takes its place, so the
                // list keeps one string per item in the same order.
                jsonArray.add(item.toString());
            }
        }
        return jsonArray;
    }
}
