/*
 * Replaces the serializer of bean properties whose names appear in a given list, so Jackson writes
 * those values through the supplied serializer instead of its default one; other properties are
 * left as they are.
 */
package io.velradex.onpremise.agents.infra.json;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

import java.util.List;

public class StringFieldByNameModifier extends BeanSerializerModifier {
    private final List<String> fieldName;
    private final JsonSerializer<Object> serializer;

    public StringFieldByNameModifier(List<String> fieldName, JsonSerializer<Object> serializer) {
        this.fieldName = fieldName;
        this.serializer = serializer;
    }

    @Override
    public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription beanDesc, List<BeanPropertyWriter> beanProperties) {

        for (BeanPropertyWriter beanPropertyWriter : beanProperties) {
            // List.contains needs an exact, case-sensitive name match, and an empty list changes
            // nothing; writers are changed in place and the same list is returned.
            if (fieldName.contains(beanPropertyWriter.getName())) {
                beanPropertyWriter.assignSerializer(serializer);
            }
        }

        return beanProperties;
    }
}
