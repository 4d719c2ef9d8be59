package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LineHitsCollector;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.MethodDataCollector;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.testlistener.codecoverage.visitors.CodeCoverageClassVisitor;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The agent path: a class instrumented by the coverage visitor reports its hits to the coverage
 * manager, which hands them over per test when the test changes.
 */
public class CoveragePerTestTest {

    public static class Shop {
        public int price() {
            return 10;
        }

        public int discount() {
            return 2;
        }
    }

    @After
    public void reset() {
        // The manager is a singleton, so it is reset after each test so the next initForTests
        // starts fresh.
        CodeCoverageManagerV2.resetInstanceForTests();
    }

    @Test
    public void footprintsOfEachTestNameTheMethodsItReached() throws Exception {
        TimeClockDispatcher clock = TimeClockDispatcher.getInstance("test-agent", null);
        CodeCoverageContextFactory contexts = new CodeCoverageContextFactory(new MethodDataCollector(), clock);
        CodeCoverageManagerV2.initForTests(clock, contexts, new LineHitsCollector(), new OtelExclusionsManager(), false);

        // Constructing the instrumented object runs before any test context, so those hits belong
        // to init.
        Object shop = instrument(Shop.class).getDeclaredConstructor().newInstance();
        // Each call returns the hits of the context that was current, then switches to the named
        // test. This first call returns the init footprints.
        RawFootprintsRequest init = CodeCoverageManagerV2.getInstance().getRawFootprintsRequestAndResetToTestContext("exec-1", "sumsThePrices");
        assertTrue(init.isInitFootprints());

        shop.getClass().getMethod("price").invoke(shop);
        // Returns the hits made under sumsThePrices (price only), then switches to
        // appliesTheDiscount.
        RawFootprintsRequest first = CodeCoverageManagerV2.getInstance().getRawFootprintsRequestAndResetToTestContext("exec-1", "appliesTheDiscount");
        shop.getClass().getMethod("discount").invoke(shop);
        shop.getClass().getMethod("discount").invoke(shop);
        // Going anonymous closes out the last named test and returns its hits.
        RawFootprintsRequest second = CodeCoverageManagerV2.getInstance().getRawFootprintsRequestAndResetToAnonymousContext();

        assertEquals("sumsThePrices", first.getTestName());
        assertEquals("exec-1", first.getExecutionId());
        assertEquals(setOf("price"), methodNames(first));
        assertEquals("appliesTheDiscount", second.getTestName());
        // discount ran twice but appears once, because the set drops duplicates and hit counts are
        // not checked.
        assertEquals(setOf("discount"), methodNames(second));
        assertFalse(second.isInitFootprints());
    }

    private static Set<String> methodNames(RawFootprintsRequest request) {
        Set<String> names = new TreeSet<>();
        for (MethodData method : request.getMethodsHits()) {
            assertEquals(Shop.class.getName(), method.getFileName());
            String uniqueId = method.getUniqueId();
            // From "...$Shop.price()I" this takes "price". Descriptors contain no '.', so the last
            // '.' is before the method name.
            names.add(uniqueId.substring(uniqueId.lastIndexOf('.') + 1, uniqueId.indexOf('(')));
        }
        return names;
    }

    private static Set<String> setOf(String... names) {
        return new TreeSet<>(java.util.Arrays.asList(names));
    }

    private static Class<?> instrument(Class<?> clazz) throws Exception {
        String resource = clazz.getName().replace('.', '/') + ".class";
        byte[] original;
        try (InputStream in = clazz.getClassLoader().getResourceAsStream(resource)) {
            original = readAll(in);
        }
        ClassSignature signature = ClassSignatureFactory.createCoverageSignature(new ByteArrayInputStream(original), false, false);
        ClassReader reader = new ClassReader(original);
        // Flags 0 means nothing is recomputed, so the visitor must emit correct maxs and frames
        // itself.
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new CodeCoverageClassVisitor(writer, signature, CodeCoverageManagerV2.getInstance(), false, null),
                ClassReader.EXPAND_FRAMES);
        final byte[] instrumented = writer.toByteArray();
        final String name = clazz.getName();
        // Only Shop is defined here; everything else is delegated, so the instrumented class
        // reports to the same CodeCoverageManagerV2 singleton the test reads.
        ClassLoader loader = new ClassLoader(CoveragePerTestTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (className.equals(name)) {
                    return defineClass(name, instrumented, 0, instrumented.length);
                }
                return super.loadClass(className, resolve);
            }
        };
        return loader.loadClass(name);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at end of stream (-1). With a non-empty buffer, read never returns 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
