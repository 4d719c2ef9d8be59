/*
 * Reads the values of a Kotlin @Metadata annotation captured during instrumentation, parses them
 * into KotlinClassMetadata, and exposes the properties, functions and constructors it declares.
 * extractMetadata passes a non-null annotation to a shared instance's extract. extract takes
 * scalar fields from the simple-value map and the d1/d2 string arrays from the raw name/value
 * list, then builds a Metadata through JvmMetadataUtil and reads it leniently; any exception is
 * logged and gives null. The resulting KotlinMetadata maps the numeric kind to KotlinClassKind and
 * resolves each member list on first request, caching it.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Metadata;

import io.velradex.dependencies.kotlinx.metadata.KmConstructor;
import io.velradex.dependencies.kotlinx.metadata.KmFunction;
import io.velradex.dependencies.kotlinx.metadata.KmProperty;
import io.velradex.dependencies.kotlinx.metadata.jvm.JvmMetadataUtil;
import io.velradex.dependencies.kotlinx.metadata.jvm.KotlinClassMetadata;

import io.velradex.dependencies.org.slf4j.Logger;

public class KotlinMetadataExtractor {

    private static final Logger LOG = LogFactory.getLogger(KotlinMetadataExtractor.class);

    /**
     * The extractor has no instance fields, so one instance serves every call of extractMetadata.
     */
    private static final KotlinMetadataExtractor INSTANCE = new KotlinMetadataExtractor();

    private static final String KIND = "k";
    private static final String METADATA_VERSION = "mv";
    private static final String FLAG_XI = "xi";
    private static final String EXTRA_STRING = "xs";
    private static final String PACKAGE_NAME = "pn";
    private static final String D1_NAME = "d1";
    private static final String D2_NAME = "d2";

    /**
     * Returned whenever d1 or d2 is missing, so the metadata builder receives an array rather than
     * null.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];


    /**
     * A null annotation returns null without parsing; extract can also return null, so callers
     * must check the result.
     */
    public static KotlinMetadata extractMetadata(String className, AnnotationInfo annotationInfo){
        if(annotationInfo != null) return INSTANCE.extract(className, annotationInfo);
        return null;
    }

    public KotlinMetadata extract(String className, AnnotationInfo annotationInfo){

        try {
            List<Object> values = annotationInfo.getKotlinMetadataRawValues();
            Map<String, Object> simpleValues = annotationInfo.getSimpleValues();

            // kind stays boxed here; if it is absent, unboxing it for the KotlinMetadata
            // constructor throws inside the try, so the call ends in the warning and a null
            // result.
            Integer kind = (Integer) simpleValues.get(KIND);
            // A missing metadata version becomes an empty array instead of null.
            int[] metadataVersion = simpleValues.get(METADATA_VERSION) != null
                    ? (int[]) simpleValues.get(METADATA_VERSION)
                    : new int[0];

            Integer xi = (Integer) simpleValues.get(FLAG_XI);
            String xs = (String) simpleValues.get(EXTRA_STRING);
            String pn = (String) simpleValues.get(PACKAGE_NAME);

            // d1 and d2 are array-valued, so they come from the raw alternating list rather than
            // the simple-value map.
            String[] data1 = getStringArrayFromAnnotationValue(values, D1_NAME);

            String[] data2 = getStringArrayFromAnnotationValue(values, D2_NAME);

            Metadata metadata = JvmMetadataUtil.Metadata(kind, metadataVersion, data1, data2, xs, pn, xi);
            KotlinClassMetadata kotlinClassMetadata = KotlinClassMetadata.readLenient(metadata);

            return new KotlinMetadata(kind, className, kotlinClassMetadata);
        }catch (Exception e) {
            // Logs the cause's message when there is a cause, otherwise the exception's own
            // message.
            LOG.warn("Failed to extract metadata: {}, exceptionMessage {}", className, e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
        }

        return null;
    }

    // Raw annotation values alternate between a name and its value.
    private String[] getStringArrayFromAnnotationValue(List<Object> values, String annotationName) {

        if (values == null || values.isEmpty()) return EMPTY_STRING_ARRAY;

        Object[] valuesArray = values.toArray();
        // Stepping by two visits only name slots: for ["d1", [a], "d2", [b]] it checks indexes 0
        // and 2 and reads a value at index 1 or 3.
        for (int keyIdx = 0; keyIdx < valuesArray.length; keyIdx += 2) {

            Object value = valuesArray[keyIdx];

            // Names are matched ignoring case.
            if (!(value instanceof String) || !((String) value).equalsIgnoreCase(annotationName)) continue;
            // A trailing name with no value after it is skipped.
            if (keyIdx + 1 >= valuesArray.length) continue;

            // A value that is not a list throws ClassCastException, which propagates to the catch
            // in extract.
            List<String> list = (List<String>) valuesArray[keyIdx + 1];
            return list == null ? EMPTY_STRING_ARRAY : list.toArray(new String[0]);
        }

        return EMPTY_STRING_ARRAY;
    }

    /**
     * Codes follow Kotlin's metadata kind values; code 4 has no constant, so of returns null for
     * it.
     */
    public enum KotlinClassKind {
        CLASS(1),
        FILE_FACADE(2),
        SYNTHETIC_CLASS(3),
        MULTIFILE_CLASS(5);

        private final int code;

        KotlinClassKind(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Unknown codes give null, which the resolve methods treat as having no members.
         */
        public static KotlinClassKind of(int code) {
            for (KotlinClassKind value : values()) {
                if (value.code == code) return value;
            }
            return null;
        }
    }

    public static class KotlinMetadata {

        private static Logger LOG = LogFactory.getLogger(KotlinMetadata.class);

        private final KotlinClassKind classKind;
        private final String className;
        private final KotlinClassMetadata rawMetadata;
        /**
         * Each list is null until its getter first runs; since the resolve methods never return
         * null, a list is computed at most once per getter call sequence.
         */
        private List<KmProperty> properties;
        private List<KmFunction> functions;
        private List<KmConstructor> constructors;

        public KotlinMetadata(int kind, String className, KotlinClassMetadata rawMetadata) {
            this.classKind = KotlinClassKind.of(kind);
            this.className = className;
            this.rawMetadata = rawMetadata;
        }

        public boolean isKotlinSyntheticClass() {
            return this.classKind == KotlinClassKind.SYNTHETIC_CLASS;
        }

        public List<KmProperty> getProperties() {
            if(properties != null) return properties;

            return properties = resolveProperties();
        }

        public List<KmFunction> getFunctions() {
            if(functions != null) return functions;

            return functions = resolveFunctions();
        }

        public List<KmConstructor> getConstructors() {
            if(constructors != null) return constructors;

            return constructors = resolveConstructors();
        }

        private List<KmProperty> resolveProperties() {
            if (classKind == null) return Collections.emptyList();
            try {
                // SYNTHETIC_CLASS has no case and falls through to the empty list; each cast
                // expects readLenient to have produced the subtype matching the kind, and a
                // mismatch is caught and logged.
                switch (classKind) {
                    case CLASS:
                        return ((KotlinClassMetadata.Class) this.rawMetadata).toKmClass().getProperties();
                    case FILE_FACADE:
                        return ((KotlinClassMetadata.FileFacade) this.rawMetadata).toKmPackage().getProperties();
                    case MULTIFILE_CLASS:
                        return ((KotlinClassMetadata.MultiFileClassPart) this.rawMetadata).toKmPackage().getProperties();
                }
            }catch (Exception e) {
                LOG.error("Error while extracting properties metadata of Kotlin class: {}, error: {}", this.className, e.getMessage());
            }
            return Collections.emptyList();
        }

        private List<KmFunction> resolveFunctions() {
            if (classKind == null) return Collections.emptyList();
            try {
                switch (classKind) {
                    case CLASS:
                        return ((KotlinClassMetadata.Class) this.rawMetadata).toKmClass().getFunctions();
                    case FILE_FACADE:
                        return ((KotlinClassMetadata.FileFacade) this.rawMetadata).toKmPackage().getFunctions();
                    case MULTIFILE_CLASS:
                        return ((KotlinClassMetadata.MultiFileClassPart) this.rawMetadata).toKmPackage().getFunctions();
                }
            }catch (Exception e) {

                LOG.error("Error while extracting functions metadata of Kotlin class: {}, error: {}", this.className, e.getMessage());
            }
            return Collections.emptyList();
        }

        /**
         * Only CLASS kinds carry constructors; every other kind, including null, gets an empty
         * list without a null check because the comparison uses ==.
         */
        private List<KmConstructor> resolveConstructors() {
            try {
                if (this.classKind == KotlinClassKind.CLASS) {
                    return ((KotlinClassMetadata.Class) this.rawMetadata).toKmClass().getConstructors();
                }
            }catch (Exception e){

                LOG.error("Error while extracting constructors metadata of Kotlin class: {}, error: {}", this.className, e.getMessage());
            }
            return Collections.emptyList();
        }

    }
}
