package io.velradex.onpremise.agents.integrations;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.onpremise.agents.integrations.core.TestingFrameworksClassVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Loads a test framework's classes itself, child first, and weaves them as the agent does with
 * the agent's class visitor, so a test can run the framework's own runner on woven classes.
 */
class WeavingClassLoader extends ClassLoader {

    private final Map<String, MatchMethodVisitorCreator> mvCreators;
    private final String[] childFirstPrefixes;

    /**
     * Prefixes are matched with startsWith on dotted names, so a package prefix needs its trailing
     * "." to avoid sibling packages. A full class name also matches its nested Name$Inner classes.
     */
    WeavingClassLoader(Map<String, MatchMethodVisitorCreator> mvCreators, String... childFirstPrefixes) {
        super(WeavingClassLoader.class.getClassLoader());
        this.mvCreators = mvCreators;
        this.childFirstPrefixes = childFirstPrefixes;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // The per-name lock keeps two threads from defining the same class; a second defineClass
        // for one name throws LinkageError.
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            // Checking findLoadedClass first avoids defining a name twice in this loader.
            if (loaded == null && isChildFirst(name)) {
                loaded = define(name);
            }
            // Names that are not child first, or that have no class file in the parent, fall back
            // to normal parent-first delegation. resolve is honoured only on that path.
            return loaded != null ? loaded : super.loadClass(name, resolve);
        }
    }

    private boolean isChildFirst(String name) {
        for (String prefix : childFirstPrefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** What the agent does to a class before the test framework weaving; nothing here. */
    protected byte[] transform(String name, byte[] bytes) {
        return bytes;
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        // Bytes are read from the parent's resources, so the class must be on the test classpath.
        // A null result hands the name back to the parent.
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            bytes = transform(name, bytes);
            // The subclass transform always runs first. Only classes that are keys in the map then
            // get the framework weaving on top.
            if (mvCreators.containsKey(name)) {
                ClassReader reader = new ClassReader(bytes);
                // COMPUTE_MAXS recomputes stack and locals but not frames, so the visitors must
                // leave stack map frames valid. Passing the reader lets unchanged methods be
                // copied through.
                ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
                reader.accept(new TestingFrameworksClassVisitor(writer, mvCreators), ClassReader.EXPAND_FRAMES);
                bytes = writer.toByteArray();
            }
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            // Read failures surface as ClassNotFoundException, as loadClass callers expect.
            throw new ClassNotFoundException(name, e);
        }
    }
}
