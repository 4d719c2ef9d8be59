package io.velradex.onpremise.agents.buildscanner;

import io.velradex.onpremise.agents.buildscanner.execmode.IncludeExcludeFilterFactory;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentArguments;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentsInputHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.ArgsParserWrapper;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the build scanner's modes rest on: argument validation, the scan filters, the
 * components input.
 */
public class BuildScannerRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the arguments for the chosen mode, or null when validation fails.
     */
    private static Object parse(String... args) {
        return new ArgsParserWrapper().parse(args);
    }

    @Test
    public void argumentsAreValidated() {
        // Each of these is invalid and parses to null.
        assertNull("no mode", parse("-token", "t"));
        assertNull("two modes", parse("-config", "-scan"));
        assertNull("config without application", parse("-config", "-branchname", "main", "-buildname", "b1"));
        assertNull("build-end neither ok nor failed", parse("-buildend", "-buildsessionid", "bs"));
        assertNull("build-end both ok and failed", parse("-buildend", "-ok", "-failed", "-buildsessionid", "bs"));

        BuildendArguments buildend = (BuildendArguments) parse("-buildend", "-failed", "-buildsessionid", "bs");
        assertFalse(buildend.isBuildSuccess());
        assertEquals("bs", buildend.getBuildSessionId());

        ComponentModeArguments components = (ComponentModeArguments) parse("-componentDelete", "-componentids", "a,b", "-cf", "c.json");
        assertEquals(ModesOptions.ExecMode.COMPONENT_DELETE, components.getExecMode());
        assertEquals(Arrays.asList("a", "b"), components.getValues());
        assertEquals("c.json", components.getFileName());

        ScanModeArguments scan = (ScanModeArguments) parse("-scan", "-workspacepath", "ws", "-componentfile", "deps.json");
        assertEquals("deps.json", scan.getComponentArguments().getFileName());
        // The module path length is 2 when none is given.
        assertEquals(2, scan.getModulePathLength());
    }

    @Test
    public void scanFiltersHaveDefaultsThatExplicitValuesReplace() {
        ScanModeArguments args = new ScanModeArguments();
        IncludeExcludeFilter files = IncludeExcludeFilterFactory.createFilesFilter(args);
        // By default jars and class files pass and other files do not. CGLIB-enhanced class names
        // are filtered out.
        assertTrue(files.filter("/ws/lib/app.jar"));
        assertTrue(files.filter("/ws/classes/a/B.class"));
        assertFalse(files.filter("/ws/readme.txt"));
        IncludeExcludeFilter packages = IncludeExcludeFilterFactory.createPackagesFilter(args);
        assertTrue(packages.filter("com.acme.Cart"));
        assertFalse(packages.filter("com.acme.Cart$$EnhancerBySpringCGLIB$$1"));

        // Explicit values replace the defaults. With com.acme.* included, packages outside it no
        // longer pass.
        args.setFilesExcluded("*-sources.jar");
        args.setPackagesIncluded("com.acme.*");
        assertFalse(IncludeExcludeFilterFactory.createFilesFilter(args).filter("/ws/lib/app-sources.jar"));
        assertTrue(IncludeExcludeFilterFactory.createPackagesFilter(args).filter("com.acme.Cart"));
        assertFalse(IncludeExcludeFilterFactory.createPackagesFilter(args).filter("org.other.Thing"));
    }

    @Test
    public void componentsNeedAnIdOrAFullName() throws Exception {
        // With true, empty input is invalid. With false, the same empty input passes.
        assertFalse(new ComponentsInputHandler(new ComponentArguments(), true).processAndValidate().isValid());
        assertTrue(new ComponentsInputHandler(new ComponentArguments(), false).processAndValidate().isValid());

        File file = tmp.newFile("components.json");
        Files.write(file.toPath(), "[{\"appName\":\"a\",\"branch\":\"main\",\"build\":\"1\"},{\"appName\":\"b\"}]".getBytes(StandardCharsets.UTF_8));
        // The second entry has only appName, so the whole file is rejected.
        assertFalse(new ComponentsInputHandler(new ComponentArguments(file.getPath()), true).processAndValidate().isValid());

        Files.write(file.toPath(), "[{\"appName\":\"a\",\"branch\":\"main\",\"build\":\"1\"}]".getBytes(StandardCharsets.UTF_8));
        ComponentsInputHandler handler = new ComponentsInputHandler(new ComponentArguments(Arrays.asList("bs1"), file.getPath()), true);
        assertTrue(handler.processAndValidate().isValid());
        // One id plus one file entry gives two components.
        assertEquals(2, handler.getComponents().size());
    }
}
