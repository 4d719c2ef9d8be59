/*
 * Serializes plugin info into properties-style text through a Jackson JavaPropsMapper that is set
 * up once, when the writer is created. The mixin supplies Jackson annotations for
 * VelraDexPluginInfo without touching that class. A module of custom serializers replaces the
 * default output for strings, string maps, log destinations and execution types, so asString
 * returns this shaped text rather than plain property values.
 */
package io.velradex.agents.infra.integration.gradle.serialization.groovy;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.javaprop.JavaPropsMapper;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.gradle.serialization.ExecutionTypeSerializer;
import io.velradex.agents.infra.integration.gradle.serialization.LogDestinationSerializer;
import io.velradex.agents.infra.integration.gradle.serialization.PluginInfoWriter;
import io.velradex.agents.infra.integration.gradle.serialization.VelraDexPluginInfoMixin;

public class PluginInfoGroovyWriter implements PluginInfoWriter {

    /**
     * Built during field initialisation and reused by every call; Jackson's ObjectWriter is
     * immutable, so sharing it across calls needs no locking.
     */
    private final ObjectWriter objectWriter = prepareObjectWriter();

    @Override
    public String asString(VelraDexPluginInfo pluginInfo) throws JsonProcessingException {
        return objectWriter.writeValueAsString(pluginInfo);
    }

    private ObjectWriter prepareObjectWriter() {
        JavaPropsMapper propsMapper = new JavaPropsMapper();
        propsMapper.addMixIn(VelraDexPluginInfo.class, VelraDexPluginInfoMixin.class);

        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addSerializer(new StringSerializer());
        simpleModule.addSerializer(new StringToStringMapSerializer());
        simpleModule.addSerializer(LogDestinationSerializer.forGroovy());
        simpleModule.addSerializer(ExecutionTypeSerializer.forGroovy());
        propsMapper.registerModule(simpleModule);

        // Properties whose value is null are left out of the output entirely.
        propsMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return propsMapper.writer();
    }
}
