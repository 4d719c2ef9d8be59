/*
 * Serializer modifier that assigns a fixed serializer to bean properties chosen by exact name.
 * When Jackson builds a bean serializer, it passes the property writers through changeProperties.
 * Each writer whose name is in the list gets the supplied serializer, and the others keep their
 * default handling.
 */
package io.velradex.onpremise.agents.infra.json;

import io.velradex.dependencies.com.fasterxml.jackson.databind.BeanDescription;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonSerializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializationConfig;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

import java.util.List;

public class StringFieldByNameModifier extends BeanSerializerModifier {
    private final List<String> fieldName;
    private final JsonSerializer<Object> serializer;

    public StringFieldByNameModifier(List<String> fieldName, JsonSerializer<Object> serializer) {
        this.fieldName = fieldName;
        this.serializer = serializer;
    }

    @Override
    public List<BeanPropertyWriter> changeProperties(SerializationConfig config,
                                                     BeanDescription beanDesc,
                                                     List<BeanPropertyWriter> beanProperties)
    {
        for(BeanPropertyWriter beanPropertyWriter : beanProperties)
        {
            // Matching is by exact, case-sensitive name through List.contains, so "Token" would
            // not match "token"; the property's declared type is not checked.
            if (fieldName.contains(beanPropertyWriter.getName())) {
                beanPropertyWriter.assignSerializer(serializer);
            }
        }


        // The same list is returned with its writers changed in place; none are added or removed.
        return beanProperties;
    }
}
