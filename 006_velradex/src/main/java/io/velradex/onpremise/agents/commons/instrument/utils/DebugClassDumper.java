/*
 * Saves before and after instrumentation copies of selected classes and can upload them zipped at
 * shutdown. A lazily created singleton reads the class filter property once, and an absent or
 * empty filter disables all dumping. For each class whose dotted name matches a filter entry, both
 * byte arrays are logged through ClassDumper and written into two folders under a per-instance
 * timestamped directory in the temp dir. sendBlobsOnShutDown, gated by a second property, zips
 * both folders and sends each archive through BlobsServiceProxyHandler.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.commons.utils.ZipUtils;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.BlobsServiceProxyHandler;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import io.velradex.dependencies.org.slf4j.Logger;

public class DebugClassDumper {

    private static DebugClassDumper instance;

    private static final Logger LOG = LogFactory.getLogger(DebugClassDumper.class);

    public static final String BYTE_CODE_DUMP_BLOB_TYPE = "byteCodeDump";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH-mm-ss";
    public String baseDumpsDir;

    private final String printBeforeAndAfterByteCodeClassFilter;

    /**
     * Comma-separated entries from the filter property, not trimmed, so spaces around commas stay
     * part of an entry.
     */
    private final String[] filterList;



    /**
     * Field initializers run before the constructor body, so the paths built there already see
     * this prefix. DATE_FORMAT puts hyphens between hour, minute and second.
     */
    private String dumpPrefix = getDumpPrefix();

    private Path beforeInstrumentationDumpDir;
    private Path afterInstrumentationDumpDir;
    private Path beforeInstrumentationDumpZip;
    private Path afterInstrumentationDumpZip;
    private boolean enabled;


    private DebugClassDumper() {
        String tmpDir = SystemPropertiesHelper.getStrProperty("java.io.tmpdir", "/tmp");
        baseDumpsDir = tmpDir + "/sl/class-dumps";

        // Layout is tmpdir/sl/class-dumps/prefix/prefix-before and prefix-after, with each zip
        // stored beside its folder. Nothing is created on disk yet.
        beforeInstrumentationDumpDir = Paths.get(baseDumpsDir, dumpPrefix, dumpPrefix + "-before");
        afterInstrumentationDumpDir = Paths.get(baseDumpsDir, dumpPrefix, dumpPrefix + "-after");
        beforeInstrumentationDumpZip = Paths.get(baseDumpsDir, dumpPrefix, dumpPrefix + "-before.zip");
        afterInstrumentationDumpZip = Paths.get(baseDumpsDir, dumpPrefix, dumpPrefix + "-after.zip");


        printBeforeAndAfterByteCodeClassFilter = System.getProperty("sl.debug.printBeforeAfterByteCodeClassFilter");
        if (printBeforeAndAfterByteCodeClassFilter != null && !printBeforeAndAfterByteCodeClassFilter.isEmpty()) {
            enabled = true;
            filterList = printBeforeAndAfterByteCodeClassFilter.split(",");
        } else {
            LOG.info("debugClassDumper is disabled");
            filterList = new String[0];
            enabled = false;
        }
    }

    /**
     * Synchronized so that concurrent first callers share one instance, and so one timestamp
     * prefix.
     */
    public static synchronized DebugClassDumper getInstance() {
        if (instance == null) {
            instance = new DebugClassDumper();
        }
        return instance;
    }

    /**
     * Always returns transformedClassBytes unchanged, and the dump is only a side effect. The loop
     * stops at the first matching entry, so each call writes a class at most once.
     */
    public byte[] printDumpAndReturn(String className, byte[] classBytes, byte[] transformedClassBytes) {
        if (!enabled) {
            return transformedClassBytes;
        }

        // Internal names use slashes, so com/foo/Bar becomes com.foo.Bar, the form the filters are
        // written in.
        String dotClassName = className.replace('/', '.');
        for (String filterLine : filterList) {
            // matches needs the regex to cover the whole name, so com.foo.* matches com.foo.Bar.
            // equalsIgnoreCase also admits an exact name in any letter case.
            if (dotClassName.equalsIgnoreCase(filterLine) || dotClassName.matches(filterLine)) {
                writeDebugByteCode(className, classBytes, transformedClassBytes, dotClassName);
                break;
            }
        }

        return transformedClassBytes;
    }

    void writeDebugByteCode(String className, byte[] classBytes, byte[] transformedClassBytes, String dotClassName) {
        LOG.debug("before transformation");
        ClassDumper.dumpClass(className, classBytes);
        writeDebugBeteCodeToFile(beforeInstrumentationDumpDir, dotClassName, classBytes);
        LOG.debug("after transformation");
        ClassDumper.dumpClass(className, transformedClassBytes);
        writeDebugBeteCodeToFile(afterInstrumentationDumpDir, dotClassName, transformedClassBytes);
    }

    void writeDebugBeteCodeToFile(Path dumpDir, String dotClassName, byte[] classBytes) {
        // The file sits directly in dumpDir under its dotted name, with no package subfolders.
        // Dumping the same class again overwrites it, because append is false.
        Path filePath = dumpDir.resolve(dotClassName + ".class");
        try {
            // The dump folders are created lazily here, on the first write.
            Files.createDirectories(filePath.getParent());
            FileUtils.writeByteArrayToFile(filePath.toFile(), classBytes, false);
        } catch (IOException e) {
            LOG.warn("", e);
        }
    }

    public static void sendBlobsOnShutDown(String buildSessionId, String token, String server, String proxy) {

        // Both this property and an enabled dumper are required. getInstance may create the
        // instance here if no class was transformed yet.
        boolean sendClassDumpsOnShutdown = SystemPropertiesHelper.getBoolProperty("sl.debug.sendClassDumpsOnShutdown");
        if (!sendClassDumpsOnShutdown) {
            return;
        }

        DebugClassDumper debugClassDumper = DebugClassDumper.getInstance();
        if (!debugClassDumper.enabled) {
            return;
        }
        LOG.info("send before and after instrumentation byte code dumps");
        BlobsServiceProxyHandler blobsServiceProxyHandler = new BlobsServiceProxyHandler(token, server, proxy);
        // Zip failures are only logged, and both sends are still attempted afterwards.
        debugClassDumper.createZipArchives();
        blobsServiceProxyHandler.sendBlobData(buildSessionId, BYTE_CODE_DUMP_BLOB_TYPE, debugClassDumper.beforeInstrumentationDumpZip);
        blobsServiceProxyHandler.sendBlobData(buildSessionId, BYTE_CODE_DUMP_BLOB_TYPE, debugClassDumper.afterInstrumentationDumpZip);
    }

    private void createZipArchives() {
        try {
            ZipUtils.pack(beforeInstrumentationDumpDir, beforeInstrumentationDumpZip);
            ZipUtils.pack(afterInstrumentationDumpDir, afterInstrumentationDumpZip);
        } catch (IOException e) {
            LOG.warn("", e);
        }
    }

    public static String getDumpPrefix() {
        // A new SimpleDateFormat on each call, because that class is not thread-safe.
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }
}
