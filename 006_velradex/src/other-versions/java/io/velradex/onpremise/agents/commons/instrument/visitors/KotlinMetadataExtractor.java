/*
 * Turns the raw element values of a Kotlin metadata annotation into kotlinx-metadata objects and
 * exposes the properties, functions and constructors they describe. extract reads the kind, the
 * two version arrays and the two string arrays from fixed list positions. It builds a
 * KotlinClassHeader, parses it with KotlinClassMetadata.read and wraps the result, together with
 * the class name, in a KotlinMetadata. KotlinMetadata maps the header kind through KotlinClassKind
 * to choose which metadata subtype to cast to, resolving each member list on first request and
 * caching it in a field. Failures give null from extract or an empty list from the resolvers
 * instead of an exception.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Collections;
import java.util.List;

import kotlinx.metadata.KmConstructor;
import kotlinx.metadata.KmFunction;
import kotlinx.metadata.KmProperty;
import kotlinx.metadata.jvm.KotlinClassHeader;
import kotlinx.metadata.jvm.KotlinClassMetadata;

import org.slf4j.Logger;

public class KotlinMetadataExtractor {

    /**
     * Fixed positions in the list returned by getKotlinMetadataRawValues; extract reads only these
     * five entries.
     */
    private static final int K_INDEX = 5;
    private static final int MV_INDEX = 1;
    private static final int BV_INDEX = 3;
    private static final int D1_INDEX = 7;
    private static final int D2_INDEX = 9;

    /**
     * Single shared instance backing the static extractMetadata entry point; it holds no state.
     */
    private static final KotlinMetadataExtractor INSTANCE = new KotlinMetadataExtractor();

    public static KotlinMetadata extractMetadata(String className, AnnotationInfo annotationInfo) {
        return INSTANCE.extract(className, annotationInfo);
    }

    public KotlinMetadata extract(String className, AnnotationInfo annotationInfo) {
        // Any failure in this block returns null, so callers must check for null. This covers an
        // index past the end of the list, a value that is not an Integer and an exception from
        // KotlinClassMetadata.read.
        try {
            List<Object> values = annotationInfo.getKotlinMetadataRawValues();

            int kind = (int) values.get(K_INDEX);
            int[] metadataVersion = listToIntArray((List) values.get(MV_INDEX));
            int[] bytecodeVersion = listToIntArray((List) values.get(BV_INDEX));

            // Unlike the kind and the versions, the string arrays tolerate a missing or null entry
            // and fall back to empty arrays.
            String[] data1 = getStringArrayFromAnnotationValue(values, D1_INDEX);
            String[] data2 = getStringArrayFromAnnotationValue(values, D2_INDEX);

            // The last three header arguments are always passed as null.
            KotlinClassHeader kotlinClassHeader = new KotlinClassHeader(kind, metadataVersion, bytecodeVersion, data1, data2, null, null, null);

            return new KotlinMetadata(className, KotlinClassMetadata.read(kotlinClassHeader));
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private String[] getStringArrayFromAnnotationValue(List<Object> vals, int annotationValueIndex) {
        // The bounds check lets a short list yield an empty array instead of throwing; for
        // example, a list of size 8 with D2_INDEX 9 gives an empty data2.
        if (annotationValueIndex > vals.size() - 1) {
            return new String[0];
        }

        List<String> list = (List<String>) vals.get(annotationValueIndex);
        if (list == null) {
            return new String[0];
        }

        return list.toArray(new String[0]);
    }

    /**
     * Each element is cast to int, which unboxes an Integer. Any other element type throws
     * ClassCastException, which extract catches. A null list gives an empty array.
     */
    private int[] listToIntArray(List list) {
        if (list == null) return new int[0];

        Object[] objects = list.toArray();
        int[] ints = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ints[i] = (int) objects[i];
        }

        return ints;
    }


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
         * Linear search over the four constants. A code such as 4, which none of them has, returns
         * null, and the resolvers then report no members.
         */
        public static KotlinClassKind of(int code) {
            for (KotlinClassKind value : KotlinClassKind.values()) {
                if (value.code == code) {
                    return value;
                }
            }

            return null;
        }
    }

    public static class KotlinMetadata {

        private static Logger LOG = LogFactory.getLogger(KotlinMetadata.class);

        private final String className;
        private final KotlinClassMetadata rawMetadata;
        private List<KmProperty> properties;
        private List<KmFunction> functions;
        private List<KmConstructor> constructors;

        public KotlinMetadata(String className, KotlinClassMetadata rawMetadata) {
            this.className = className;
            this.rawMetadata = rawMetadata;
        }

        /**
         * Compares the raw header kind with 3 directly, so this works even for codes that
         * KotlinClassKind does not list.
         */
        public boolean isKotlinSyntheticClass() {
            return rawMetadata.getHeader().getKind() == KotlinClassKind.SYNTHETIC_CLASS.getCode();
        }

        public List<KmProperty> getProperties() {
            // Caching relies on null meaning unresolved. The resolvers never return null, so an
            // empty result is cached too and is not recomputed.
            if (properties != null) return properties;
            return properties = resolveProperties();
        }

        public List<KmFunction> getFunctions() {
            if (functions != null) return functions;
            return functions = resolveFunctions();
        }

        public List<KmConstructor> getConstructors() {
            if (constructors != null) return constructors;
            return constructors = resolveConstructors();
        }

        private List<KmProperty> resolveProperties() {
            KotlinClassKind classKind = KotlinClassKind.of(rawMetadata.getHeader().getKind());
            if (classKind == null) return Collections.emptyList();

            try {
                // SYNTHETIC_CLASS has no case and drops to the empty list. A failed cast or
                // conversion is logged with only the class name and also yields the empty list.
                switch (classKind) {
                    case CLASS: {
                        return ((KotlinClassMetadata.Class) rawMetadata).toKmClass().getProperties();
                    }
                    case FILE_FACADE: {
                        return ((KotlinClassMetadata.FileFacade) rawMetadata).toKmPackage().getProperties();
                    }
                    case MULTIFILE_CLASS: {
                        return ((KotlinClassMetadata.MultiFileClassPart) rawMetadata).toKmPackage().getProperties();
                    }
                }
            } catch (Exception e) {
                LOG.error("Error while extracting properties metadata of Kotlin class: {}", className);
            }

            return Collections.emptyList();
        }

        private List<KmFunction> resolveFunctions() {
            KotlinClassKind classKind = KotlinClassKind.of(rawMetadata.getHeader().getKind());
            if (classKind == null) return Collections.emptyList();

            try {
                switch (classKind) {
                    case CLASS: {
                        return ((KotlinClassMetadata.Class) rawMetadata).toKmClass().getFunctions();
                    }
                    case FILE_FACADE: {
                        return ((KotlinClassMetadata.FileFacade) rawMetadata).toKmPackage().getFunctions();
                    }
                    case MULTIFILE_CLASS: {
                        return ((KotlinClassMetadata.MultiFileClassPart) rawMetadata).toKmPackage().getFunctions();
                    }
                }
            } catch (Exception e) {
                LOG.error("Error while extracting functions metadata of Kotlin class: {}", className);
            }

            return Collections.emptyList();
        }

        private List<KmConstructor> resolveConstructors() {
            try {
                // Only the CLASS kind carries constructors; file facades and multifile parts give
                // an empty list.
                if (rawMetadata.getHeader().getKind() == KotlinClassKind.CLASS.getCode()) {
                    return ((KotlinClassMetadata.Class) rawMetadata).toKmClass().getConstructors();
                }
            }catch (Exception e){
                LOG.error("Error while extracting constructors metadata of Kotlin class: {}",className);
            }

            return Collections.emptyList();
        }
    }
}
