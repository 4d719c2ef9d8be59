/*
 * Rebuilds kotlinx-metadata's KotlinClassMetadata from the raw values of a Kotlin Metadata
 * annotation held in an AnnotationInfo. Fixed positions in the raw value list pick out kind,
 * metadata version, bytecode version and the two string data arrays, which go into a
 * KotlinClassHeader that is then read. Any failure along the way yields null instead of an
 * exception.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.kotlinx.metadata.jvm.KotlinClassHeader;
import io.velradex.dependencies.kotlinx.metadata.jvm.KotlinClassMetadata;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;

import java.util.List;

public class KotlinMetadataExtractor {
    /**
     * Positions in the raw value list, not header field numbers.
     */
    private static final int K_INDEX = 5;
    private static final int MV_INDEX = 1;
    private static final int BV_INDEX = 3;
    private static final int D1_INDEX = 7;
    private static final int D2_INDEX = 9;
    private static final KotlinMetadataExtractor INSTANCE = new KotlinMetadataExtractor();


    public static KotlinClassMetadata extractMetadata(AnnotationInfo annotationInfo) {
        return INSTANCE.extract(annotationInfo);
    }

    public KotlinClassMetadata extract(AnnotationInfo annotationInfo) {
        try {
            List<Object> values = annotationInfo.getKotlinMetadataRawValues();
            // Unboxing a null or missing kind throws, which the catch turns into null.
            int kind = (Integer) values.get(K_INDEX);
            int[] metadataVersion = listToIntArray((List<Integer>) values.get(MV_INDEX));
            int[] bytecodeVersion = listToIntArray((List<Integer>) values.get(BV_INDEX));
            String[] data1 = getStringArrayFromAnnotationValue(values, D1_INDEX);
            String[] data2 = getStringArrayFromAnnotationValue(values, D2_INDEX);



            // The remaining three header fields are left null.
            KotlinClassHeader kotlinClassHeader = new KotlinClassHeader(
                    kind,
                    metadataVersion,
                    bytecodeVersion,
                    data1,
                    data2,
                    null,
                    null,
                    null);
            // Callers must handle null, since a bad cast, a missing index or a failed read all end
            // in the catch below.
            return KotlinClassMetadata.read(kotlinClassHeader);
        } catch (Exception e) {
            return null;
        }
    }

    private String[] getStringArrayFromAnnotationValue(List<Object> vals, int annotationValueIndex) {
        // An index past the end yields an empty array, e.g. a list of size 8 gives an empty data2
        // for index 9.
        if (annotationValueIndex > vals.size() - 1) {
            return new String[]{};
        }
        List<String> list = (List<String>) vals.get(annotationValueIndex);
        if (list == null) {
            return new String[]{};
        }
        return list.toArray(new String[]{});

    }

    private int[] listToIntArray(List<Integer> list) {
        if (list == null) {
            return new int[]{};
        }
        Object[] objects = list.toArray();
        int[] ints = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // A null element fails to unbox and throws, which extract catches and turns into a
            // null result.
            ints[i] = (Integer) objects[i];
        }
        return ints;
    }
}
