/*
 * Generates a class named Generated that implements Supplier, whose get returns "generated", then
 * rewrites get with ClassTransformer and loads each result in its own class loader. Instrumented
 * code reports through the static hit method into HITS, which clearHits empties before each test.
 */
package io.velradex.bytecode;

import static org.junit.Assert.assertEquals;

import io.velradex.bytecode.generate.ClassGenerator;
import io.velradex.bytecode.instructions.Calls;
import io.velradex.bytecode.instructions.Returns;
import io.velradex.bytecode.model.ClassCharacteristic;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.bytecode.transform.ClassTransformer;
import io.velradex.bytecode.transform.transformations.MethodTransformation;
import io.velradex.bytecode.transform.transformations.method.Instructions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;

public class BytecodeTransformationsTest {

    /**
     * Static so that generated bytecode can reach it through a static call to hit; it outlives
     * each test instance, hence the clearing before every test.
     */
    public static final List<String> HITS = new ArrayList<>();

    public static void hit(String id) {
        HITS.add(id);
    }

    private static final SpecificMethod HIT = SpecificMethod.builder()
            .name("hit").ownerClassName(BytecodeTransformationsTest.class.getName())
            .argType(String.class).returnType(null).build();

    /**
     * Serves twice: as the method ClassGenerator writes into the class, and as the method the
     * transformer looks up to rewrite.
     */
    private static final SpecificMethod GET = SpecificMethod.builder()
            .name("get").returnType(Object.class).instruction(Returns.returnString("generated")).build();

    private final byte[] generated = new ClassGenerator().generate(ClassCharacteristic.builder()
            .name("io.velradex.bytecode.Generated").iface(Supplier.class.getName()).build(), GET);

    @Before
    public void clearHits() {
        HITS.clear();
    }

    @Test
    public void generatedClassImplementsTheInterfaceWithTheConstant() throws Exception {
        assertEquals("generated", load(generated).get());
        assertEquals(Collections.emptyList(), HITS);
    }

    @Test
    public void instrumentingTwiceReportsEachCallOnce() throws Exception {
        ClassTransformer transformer = new ClassTransformer(Collections.<String>emptyList());
        // deleteVoidMethodCall first removes any existing call to hit, then prepend adds one call
        // passing "get-id", so a second pass replaces the call instead of adding another.
        MethodTransformation reportHit = Instructions.deleteVoidMethodCall(HIT)
                .andThen(Instructions.prepend(Calls.callStatic(HIT, "get-id")));

        byte[] once = transformer.transformMethod(generated, GET, reportHit);
        byte[] twice = transformer.transformMethod(once, GET, reportHit);

        Supplier<?> supplier = load(twice);
        // Loading and constructing the class must not call hit; only get does, and exactly once.
        assertEquals(Collections.emptyList(), HITS);
        assertEquals("generated", supplier.get());
        assertEquals(Collections.singletonList("get-id"), HITS);
    }

    private static Supplier<?> load(byte[] bytes) throws Exception {
        // A new loader per call defines Generated from the given bytes and sends every other name
        // to the parent, so Supplier and this test class, whose hit the code calls, are the same
        // classes the test sees.
        ClassLoader loader = new ClassLoader(BytecodeTransformationsTest.class.getClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                if (!name.equals("io.velradex.bytecode.Generated")) {
                    throw new ClassNotFoundException(name);
                }
                return defineClass(name, bytes, 0, bytes.length);
            }
        };
        return (Supplier<?>) loader.loadClass("io.velradex.bytecode.Generated").getDeclaredConstructor().newInstance();
    }
}
