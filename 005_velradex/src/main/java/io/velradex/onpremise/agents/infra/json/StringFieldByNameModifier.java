/*
 * Makes Jackson serialize every bean property with one given name through a single supplied
 * serializer, leaving all other properties alone. Jackson calls changeProperties once for each
 * bean type when it builds that type's serializer.
 */
package io.velradex.onpremise.agents.infra.json;

import io.velradex.dependencies.com.fasterxml.jackson.databind.BeanDescription;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonSerializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializationConfig;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

import java.util.List;

public class StringFieldByNameModifier extends BeanSerializerModifier {
  private final String fieldName;
  private final JsonSerializer<Object> serializer;

  public StringFieldByNameModifier(String fieldName, JsonSerializer<Object> serializer) {
    this.fieldName = fieldName;
    this.serializer = serializer;
  }

  @Override
  public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription beanDesc, List<BeanPropertyWriter> beanProperties) {
    for (BeanPropertyWriter beanPropertyWriter : beanProperties) {
      // The match uses String.equals, so it is case-sensitive. The same list is returned with
      // matching writers changed in place, and none are added or removed.
      if (fieldName.equals(beanPropertyWriter.getName())) {
        beanPropertyWriter.assignSerializer(serializer);
      }
    }
    return beanProperties;
  }
}
