/*
 * Enumerates four JVM source languages: Java, Kotlin, Groovy and Scala.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

public enum SourceLanguage {
    JAVA, KOTLIN, GROOVY, SCALA
}
