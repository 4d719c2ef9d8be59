/*
 * Turns a VelraDexPluginInfo into build script text for Groovy, Kotlin or sbt. Each factory builds
 * a fresh JavaPropsMapper with that dialect's module of serializers and a mixin that names and
 * hides properties. It then keeps only the resulting ObjectWriter, which asString reuses on every
 * call. sbt differs in two ways: its schema separates keys from values with ":=", and it uses the
 * sbt-specific mixin.
 */
package io.velradex.agents.infra.integration.plugin.serialization;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.javaprop.JavaPropsMapper;
import com.fasterxml.jackson.dataformat.javaprop.JavaPropsSchema;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.plugin.serialization.groovy.StringToGroovyStringMapSerializer;
import io.velradex.agents.infra.integration.plugin.serialization.kotlin.BooleanKotlinSerializer;
import io.velradex.agents.infra.integration.plugin.serialization.kotlin.StringToKotlinStringMapSerializer;
import io.velradex.agents.infra.integration.plugin.serialization.sbt.SbtBooleanSerializer;
import io.velradex.agents.infra.integration.plugin.serialization.sbt.SbtIntegerSerializer;
import io.velradex.agents.infra.integration.plugin.serialization.sbt.SbtVelraDexPluginInfoMixin;
import io.velradex.agents.infra.integration.plugin.serialization.sbt.SbtStringSerializer;
import io.velradex.agents.infra.integration.plugin.serialization.sbt.SbtStringToStringMapSerializer;

/**
 * Renders VelraDexPluginInfo as assignment lines in a build script dialect, using Jackson's Java
 * properties format with custom raw serializers.
 */
public class PluginInfoWriter {

    private final ObjectWriter objectWriter;

    private PluginInfoWriter(ObjectWriter objectWriter) {
        this.objectWriter = objectWriter;
    }

    public static PluginInfoWriter forGroovy() {
        return new PluginInfoWriter(prepareObjectWriter(getConfigForGroovy()));
    }

    public static PluginInfoWriter forKotlin() {
        return new PluginInfoWriter(prepareObjectWriter(getConfigForKotlin()));
    }

    public static PluginInfoWriter forSbt() {
        // Jackson's default properties schema separates keys from values with "=", which suits
        // Groovy and Kotlin. sbt assignments need ":=", as in key:=value.
        JavaPropsSchema schema = JavaPropsSchema.emptySchema()
                .withKeyValueSeparator(":=");
        return new PluginInfoWriter(prepareObjectWriter(getConfigForSbt(), schema));
    }

    public String asString(VelraDexPluginInfo pluginInfo) {
        try {
            // Checked serialization errors are wrapped in an unchecked RuntimeException, so
            // callers need no throws clause.
            return objectWriter.writeValueAsString(pluginInfo);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only forSbt uses this overload. Unlike the other overload, it applies
     * SbtVelraDexPluginInfoMixin and the given schema.
     */
    private static ObjectWriter prepareObjectWriter(Module config, JavaPropsSchema schema) {
        ObjectMapper objectMapper = new JavaPropsMapper();
        objectMapper.addMixIn(VelraDexPluginInfo.class, SbtVelraDexPluginInfoMixin.class);
        objectMapper.registerModule(config);
        // Properties whose value is null are left out entirely, so no assignment line is emitted
        // for them.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return objectMapper.writer().with(schema);
    }

    private static ObjectWriter prepareObjectWriter(Module config) {
        ObjectMapper objectMapper = new JavaPropsMapper();
        // Groovy and Kotlin share this mixin, so their property keys are the same; only the value
        // serializers differ.
        objectMapper.addMixIn(VelraDexPluginInfo.class, VelraDexPluginInfoMixin.class);
        objectMapper.registerModule(config);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return objectMapper.writer();
    }

    private static Module getConfigForGroovy() {
        SimpleModule simpleModule = new SimpleModule();
        // Serializers registered here take precedence over Jackson's built-in ones for the types
        // they handle. Groovy registers no boolean serializer, so booleans fall back to Jackson's
        // default output.
        simpleModule.addSerializer(new StringSerializer());
        simpleModule.addSerializer(new StringToGroovyStringMapSerializer());
        simpleModule.addSerializer(LogDestinationSerializer.forGroovy());
        simpleModule.addSerializer(ExecutionTypeSerializer.forGroovy());
        return simpleModule;
    }

    private static Module getConfigForKotlin() {
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addSerializer(new StringSerializer());
        simpleModule.addSerializer(new StringToKotlinStringMapSerializer());
        simpleModule.addSerializer(LogDestinationSerializer.forKotlin());
        simpleModule.addSerializer(ExecutionTypeSerializer.forKotlin());
        // Jackson treats primitive boolean and boxed Boolean as distinct types, so both must be
        // registered. Otherwise one kind of field would escape the Kotlin rendering.
        simpleModule.addSerializer(boolean.class, new BooleanKotlinSerializer());
        simpleModule.addSerializer(Boolean.class, new BooleanKotlinSerializer());
        return simpleModule;
    }

    private static Module getConfigForSbt() {
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addSerializer(new SbtStringSerializer());
        simpleModule.addSerializer(new SbtStringToStringMapSerializer());
        simpleModule.addSerializer(LogDestinationSerializer.forSbt());
        simpleModule.addSerializer(ExecutionTypeSerializer.forSbt());
        simpleModule.addSerializer(boolean.class, new SbtBooleanSerializer());
        simpleModule.addSerializer(Boolean.class, new SbtBooleanSerializer());
        // Only boxed Integer is registered for sbt, so a primitive int property would still use
        // Jackson's default serializer.
        simpleModule.addSerializer(Integer.class, new SbtIntegerSerializer());
        return simpleModule;
    }
}
