/*
 * Builds the scan-mode inventory of class signatures into one BuildScanData, merging repeated
 * classes by name and, for Groovy classes, refining each signature from its source file. The
 * constructor resolves and checks a sources directory, then builds an optional custom
 * method-exclude filter and a class-annotation filter. All three read configurationInfo or the
 * scan arguments, so they must run after those are set. Groovy detection and source-match results
 * go to the shared GroovyHandlingMonitor singleton, which scan reports once the superclass scan
 * returns.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.execmode.IncludeExcludeFilterFactory;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.groovy.GroovyFileHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.AnnotationsExcludedFilter;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.instrument.filters.MethodSignatureExcludeFilter;
import io.velradex.onpremise.agents.instrument.filters.custom.CustomMethodExcludeRules;
import io.velradex.onpremise.agents.instrument.filters.custom.CustomRulesReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.Data;
import lombok.EqualsAndHashCode;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Inventory scanner used when running in Scan mode
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FilesScanner  extends ClassFilesScanner<BuildScanData> {

    private static Logger LOG = LogFactory.getLogger(FilesScanner.class);

    private ScanConfigurationInfo configurationInfo;
    /**
     * Field initializers run before the constructor body, so scanData already exists when
     * tryResolveSourcesDir writes the directory into it.
     */
    private BuildScanData scanData = new BuildScanData();
    /**
     * Stays null when no custom rules file is configured, and is passed to the signature factory
     * in that state.
     */
    private MethodSignatureExcludeFilter.CustomExcludeMethodFilter customExcludeMethodFilter;
    private AnnotationsExcludedFilter annotationsExcludedFilter;

    public FilesScanner(ScanModeArguments scanArguments, ScanConfigurationInfo configurationInfo) {
        super(scanArguments);
        this.configurationInfo = configurationInfo;
        // A sources directory is stored only if it passes verification, and that stored value is
        // what later enables Groovy source updates.
        tryResolveSourcesDir();
        initCustomRulesFilter();

        this.annotationsExcludedFilter = new AnnotationsExcludedFilter(configurationInfo.getClassAnnotationsExcluded());
    }

    @Override
    public BuildScanData scan() {
        BuildScanData scanResult = super.scan();

        // Called after the whole superclass scan so the status covers every Groovy detection and
        // source match recorded during it.
        GroovyHandlingMonitor.INSTANCE.notifySourcesStatus();

        return scanResult;
    }

    @Override
    protected IncludeExcludeFilter createPackagesFilter() {
        return IncludeExcludeFilterFactory.createPackagesFilter(getScanArguments());
    }

    @Override
    protected ClassSignature createClassSignature(InputStream classStream) {
        return ClassSignatureFactory.createSignature(classStream, createSignatureConfiguration(), customExcludeMethodFilter);
    }

    @Override
    protected void appendClassSignature(ClassSignature classSignature) {
        // A null sources directory means resolution or verification failed, so Groovy classes are
        // then kept exactly as read from bytecode.
        if (classSignature.isGroovyClass() && scanData.getSourcesDirectory() != null) {
            GroovyHandlingMonitor.INSTANCE.notifyGroovyDetected();
            updateBySourceData(classSignature);
        }

        String className = classSignature.getClassName();
        // The first signature seen for a class name is stored as is, and later ones only add their
        // methods and lines to it. Any other field of a later signature is dropped.
        if (!scanData.getClassSignatures().containsKey(className)) {
            scanData.getClassSignatures().put(className, classSignature);
        }
        else {
            ClassSignature existedSignature = (ClassSignature) scanData.getClassSignatures().get(className);
            // Merge into the signature already scanned for the same class
            existedSignature.addMethods(classSignature.getMethods());
            existedSignature.getLines().addAll(classSignature.getLines());
        }
    }

    private void updateBySourceData(ClassSignature classSignature) {
        String relativePath = classSignature.getRelativePath();

        // Any failure, such as a missing source file, is logged and the class is still appended
        // with its unrefined signature. The source-match flag is then left unchanged.
        try {
            String sourceCode = readSourceCode(relativePath);
            GroovyFileHandler groovyFileHandler = new GroovyFileHandler(classSignature, sourceCode);
            groovyFileHandler.updateFromSource();

            // One successful update is enough to mark sources as matching for the whole scan.
            GroovyHandlingMonitor.INSTANCE.setSourcesMatch(true);
        }
        catch (Exception e) {
            LOG.error("Could not read source code for file '{}', Error: '{}'", relativePath, e);
        }
    }

    /**
     * The configuration flags are passed in order after the codeScan type, so the class-annotation
     * exclusions take effect both here and in skipByClassAnnotationsExcluded.
     */
    protected ClassSignatureFactory.SignatureConfiguration createSignatureConfiguration() {
        return new ClassSignatureFactory.SignatureConfiguration(ClassSignatureFactory.SignatureConfiguration.SignatureType.codeScan,
                configurationInfo.isLineCoverageEnabled(),
                configurationInfo.isIgnoreAutoGeneratedCode(),
                configurationInfo.isReportOnConstructors(),
                configurationInfo.isReportOnGettersAndSetters(),
                configurationInfo.isIgnoreMethodsWithoutLineNumbers(),
                configurationInfo.getClassAnnotationsExcluded(),
                configurationInfo.getMethodAnnotationsExcluded());
    }

    @Override
    public BuildScanData getScannedData() {
        return scanData;
    }

    @Override
    boolean skipAutogenerated() {
        return configurationInfo.isIgnoreAutoGeneratedCode();
    }

    @Override
    boolean skipByClassAnnotationsExcluded(ClassSignature classSignature) {
        return annotationsExcludedFilter.matchAny(classSignature.getAnnotations());
    }

    protected void initCustomRulesFilter() {
        String rulesFile = configurationInfo.getCustomFilterFile();
        // With a null or empty path no filter is built and customExcludeMethodFilter stays null.
        if (StringUtils.isNotEmpty(rulesFile)) {
            CustomRulesReader reader = new CustomRulesReader(rulesFile);
            CustomMethodExcludeRules rules = reader.read();
            this.customExcludeMethodFilter = new MethodSignatureExcludeFilter.CustomExcludeMethodFilter(rules);

            // A filter is still built from an empty rule set, but a notification is sent only when
            // there are rules to report.
            if (!rules.isEmpty()) {
                AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO, String.format("scan will be executed with customRules; provided input:%s actual rules:%s", rules, customExcludeMethodFilter.getAggregatedRules() ));
            }
        }

    }

    private String readSourceCode(String relativePath) throws IOException {
        // The class's relative path is joined to the verified sources directory and converted to
        // the platform separator before the file is read as UTF-8.
        String fullPath = PathUtils.toSystemSeparator(PathUtils.join(scanData.getSourcesDirectory(), relativePath));
        return FileAndFolderUtils.readFile(fullPath, StandardCharsets.UTF_8);
    }

    private void tryResolveSourcesDir() {
        // An explicit source path wins, and the workspace path is the fallback when the source
        // path is null or empty.
        String sourcesDir = StringUtils.isNotEmpty(getScanArguments().getSourcePath()) ?
                getScanArguments().getSourcePath(): getScanArguments().getWorkspacePath();
        LOG.info("Source directory resolved to be '{}'", sourcesDir);

        // On failure the directory is simply not stored, leaving source scanning off without
        // stopping construction.
        if (!verifySourcesDir(sourcesDir)) {
            return;
        }

        scanData.setSourcesDirectory(sourcesDir);
    }

    private boolean verifySourcesDir(String sourcesDir) {
        // Existence is checked before readability, and each failure records its own error on the
        // monitor.
        if (!FileAndFolderUtils.verifyFolderExists(sourcesDir)) {
            GroovyHandlingMonitor.INSTANCE.setFolderNotExistsError(sourcesDir);
            LOG.warn("Sources folder '{}' not exists, source scanning skipped", sourcesDir);
            return false;
        }

        if (!isFileCanRead(sourcesDir)) {
            GroovyHandlingMonitor.INSTANCE.setCannotReadError(sourcesDir);
            LOG.warn("Cant read sources folder '{}', source scanning skipped", sourcesDir);
            return false;
        }

        return true;
    }

    private boolean isFileCanRead(String filepath)  {
        File file = new File(filepath);

        try {
            // canRead may throw a SecurityException, and any exception here is treated as
            // unreadable.
            return file.canRead();
        }
        catch (Exception e) {
            LOG.warn("Error while trying resolve permissions for '{}'. Error: {}", filepath, e);
            return false;
        }
    }
}
