/*
 * Turns a list of per-test execution footprints into one SubmitFootprintsRequest that holds a
 * single app entry. Each item first gets a test index, given in order of first appearance and
 * added to the request's test list. Its hit methods and lines then become code elements grouped
 * under file entries. Four maps, filled during one build, keep tests, files, elements and per-test
 * hit slots unique, so repeated items add to existing counts instead of adding duplicate entries.
 */
package io.velradex.onpremise.agents.java.footprints.core.v5;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.LineNamingHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.TestExecutionFootprints;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.TestId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds SubmitFootprintsRequest object from ExecutionFootprints items
 */
public class FootprintsSubmitRequestBuilder {
    private static Logger LOG = LogFactory.getLogger(FootprintsSubmitRequestBuilder.class);

    private ConfigurationData configData;

    private List<TestExecutionFootprints> execFootprints;

    /**
     * The request under construction; the constructor creates it from the config and build returns
     * it.
     */
    private SubmitFootprintsRequest request;

    /**
     * Maps "uniqueId|testIndex" to the position of that test's hit pair in the element's
     * testIndexToHits list.
     */
    private Map<String, Integer> eidToHitsIndex = new HashMap<>();
    /**
     * Methods and lines share this map, keyed by the method unique id or the id from
     * LineNamingHelper, so a method and a line with the same id would share one element.
     */
    private Map<String, SubmitFootprintsRequest.CodeElementTestsFootprints> uniqueIdToElement = new HashMap<>();
    /**
     * Test identifier to its zero-based index in the request's test list.
     */
    private Map<String, Integer> testIdToTestIndex = new HashMap<>();
    /**
     * File name to its file entry; method file names are stored with dots replaced by slashes,
     * line file names as given.
     */
    private Map<String, SubmitFootprintsRequest.FileTestsFootprints> fileNameToFile = new HashMap<>();


    /**
     * build SubmitFootprintsRequest object
     * @param configData The agent configuration
     * @param execFootprints The execution footprints object
     * @return SubmitFootprintsRequest object
     */
    public static SubmitFootprintsRequest build(ConfigurationData configData, List<TestExecutionFootprints> execFootprints) {
        // Each call uses a fresh builder, so the lookup maps never carry over from one request to
        // the next.
        return new FootprintsSubmitRequestBuilder(configData, execFootprints).build();
    }

    protected FootprintsSubmitRequestBuilder(ConfigurationData configData, List<TestExecutionFootprints>execFootprints) {
        this.configData = configData;
        this.execFootprints = execFootprints;
        request = new SubmitFootprintsRequest(configData);
    }

    /**
     * Meant to run once per instance: a second call would add another app entry while the maps
     * still point at the first entry's files.
     */
    protected SubmitFootprintsRequest build() {
        SubmitFootprintsRequest.AppTestsFootprints appFootprints = new SubmitFootprintsRequest.AppTestsFootprints(configData);
        request.getApps().add(appFootprints);

        // For each item, methods are handled before lines, so a file first seen through a method
        // is keyed by its slash-converted name.
        for (TestExecutionFootprints execFootprintsItem : execFootprints) {
            // handle test, resolve its index
            int testIndex = resolveTestIndex(execFootprintsItem);

            // copy methods data
            buildMethodsFootprints(appFootprints, execFootprintsItem, testIndex);

            // copy line data
            buildLinesFootprints(appFootprints, execFootprintsItem, testIndex);

        }

        LOG.info("ExecutionFootprints(size={}) were mapped to SubmitFootprintsRequest {}", execFootprints.size(), request.toStringSumry());
        return request;
    }

    private void buildMethodsFootprints(SubmitFootprintsRequest.AppTestsFootprints appTestsFootprints, TestExecutionFootprints footprintsItem, int testIndex) {
        for(MethodData methodData : footprintsItem.getHittedMethods()) {
            mapMethodExecToTestFootprints(appTestsFootprints, methodData, testIndex);
        }
    }

    /**
     * Finds or creates the method element, attaching a new element to its file entry, then adds
     * one hit for this test.
     */
    private void mapMethodExecToTestFootprints(SubmitFootprintsRequest.AppTestsFootprints appTestsFootprints, MethodData methodData, int testIndex) {
        SubmitFootprintsRequest.CodeElementTestsFootprints methodElement = null;
        String methodUniqueId = methodData.getUniqueId();

        if(uniqueIdToElement.containsKey(methodUniqueId)) {
            methodElement = uniqueIdToElement.get(methodUniqueId);
        }
        else {
            // new method: register it under its file
            String fileName = methodData.getFileName().replace(".", "/");
            // Example: a method file name "a.b.Foo" is keyed as "a/b/Foo".
            SubmitFootprintsRequest.FileTestsFootprints fileFootprints = getOrCreateFileTestsFootprints(fileName, appTestsFootprints);

            methodElement = new SubmitFootprintsRequest.CodeElementTestsFootprints();
            methodElement.setUniqueId(methodUniqueId);
            fileFootprints.getMethods().add(methodElement);
            uniqueIdToElement.put(methodUniqueId, methodElement);
        }

        // Each MethodData entry adds one hit; two entries for the same method and test add two.
        updateCodeElementHits(methodElement, methodData.getFileName(), testIndex, 1);
    }

    private void buildLinesFootprints(SubmitFootprintsRequest.AppTestsFootprints appTestsFootprints, TestExecutionFootprints footprintsItem, int testIndex) {
        for(FileLinesHits lineHits : footprintsItem.getHittedLines()) {
            // Line file names are used as they come, without the dot-to-slash change applied to
            // methods.
            SubmitFootprintsRequest.FileTestsFootprints fileTestsFootprints = getOrCreateFileTestsFootprints(lineHits.getFileName(), appTestsFootprints);

            List<Integer> lineNumbers = lineHits.getLineNumbers();
            for (Integer lineNum : lineNumbers) {
                mapLineExecToTestsFootrpints(lineHits, lineNum, fileTestsFootprints, testIndex);
            }
        }
    }

    private void mapLineExecToTestsFootrpints(FileLinesHits lineExecFootprints, Integer lineNum, SubmitFootprintsRequest.FileTestsFootprints fileTestsFootprints, int testIndex) {
        SubmitFootprintsRequest.CodeElementTestsFootprints lineElement = null;
        String fileName = lineExecFootprints.getFileName();
        // The id is built from the file name and line number, so the same line seen across items
        // and tests maps to one element.
        String uniqueId = new LineNamingHelper().createUniqueId(fileName, lineNum);

        if(uniqueIdToElement.containsKey(uniqueId)) {
            lineElement = uniqueIdToElement.get(uniqueId);
        }
        else {
            lineElement = new SubmitFootprintsRequest.CodeElementTestsFootprints();
            lineElement.setUniqueId(uniqueId);
            fileTestsFootprints.getLines().add(lineElement);
            uniqueIdToElement.put(uniqueId, lineElement);
        }

        updateCodeElementHits(lineElement, fileName, testIndex, 1);

    }

    /**
     * Creates a file entry on first use and appends it to the app's file list once per name.
     */
    private SubmitFootprintsRequest.FileTestsFootprints getOrCreateFileTestsFootprints(String fileName, SubmitFootprintsRequest.AppTestsFootprints appTestsFootprints) {
        if(fileNameToFile.containsKey(fileName)) {
            return fileNameToFile.get(fileName);
        }

        SubmitFootprintsRequest.FileTestsFootprints file = new SubmitFootprintsRequest.FileTestsFootprints(fileName);
        appTestsFootprints.getFiles().add(file);
        fileNameToFile.put(fileName, file);

        return file;
    }

    /**
     * Each element keeps a list of [testIndex, hits] pairs, one per test. Example: element "X" hit
     * twice by test 0 and once by test 2 ends with [[0,2],[2,1]], and eidToHitsIndex holds "X|0"
     * mapped to 0 and "X|2" mapped to 1.
     */
    private void updateCodeElementHits(SubmitFootprintsRequest.CodeElementTestsFootprints codeElement, String fileName, int testIndex, int hitIncrement) {
        String elementUniqueId = codeElement.getUniqueId();
        String eid = elementUniqueId + "|" + testIndex;

        int hitsArrayIndex = -1;
        if(eidToHitsIndex.containsKey(eid)) {
            hitsArrayIndex = eidToHitsIndex.get(eid);
            Integer[] testHits = codeElement.getTestIndexToHits().get(hitsArrayIndex);
            // The stored array is changed in place, so nothing has to be put back into the list.
            testHits[1] += hitIncrement;
        }
        else {
            Integer[] testHits = new Integer[] {
                    testIndex,
                    hitIncrement
            };
            // The new pair's position is the list size before adding it, recorded so later hits
            // can find the pair.
            hitsArrayIndex = codeElement.getTestIndexToHits().size();
            eidToHitsIndex.put(eid, hitsArrayIndex);
            codeElement.getTestIndexToHits().add(testHits);
        }

    }

    /**
     * Indexes follow first appearance: identifiers A, B, A give 0, 1, 0, and only A and B are
     * added to the request's tests, so each index is also a position in that list.
     */
    private int resolveTestIndex(TestExecutionFootprints footprintsItem) {
        String testIdentifier = footprintsItem.getTestIdentifier();

        if(testIdToTestIndex.containsKey(testIdentifier)) {
            return testIdToTestIndex.get(testIdentifier);
        }

        // add to execution data with setting an index

		SubmitFootprintsRequest.TimedTestExecutionData testExecData = new SubmitFootprintsRequest.TimedTestExecutionData(TestId.parseToTestId(footprintsItem.getTestIdentifier()), footprintsItem.getCollectionInterval());
        request.getTests().add(testExecData);

        int testIndex = testIdToTestIndex.size();
        testIdToTestIndex.put(testIdentifier, testIndex);

        return testIndex;
    }

}
