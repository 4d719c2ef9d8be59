/*
 * Turns a list of per-test execution footprints into one SubmitFootprintsRequest without repeated
 * tests, apps, files or elements. build copies environment and customer fields from the
 * configuration and takes debug thread/test mappings from the first item's first app.
 * fillFootprints then walks every item, giving each test name a stable index into the request's
 * tests list, each app name one AppData, each file path one FileData, and each method or line one
 * FootprintsData element. Hits are kept per element as [testIndex, count] pairs, found again
 * through lookup maps that live for one fillFootprints call, so counts for the same element and
 * test add up.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.footprints;

import io.velradex.onpremise.agents.commons.instrument.utils.LineNamingHelper;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.BuildFootprints;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.ExecutionFootprints;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.Footprint;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.LineData;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.utils.EnvironmentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FootprintsSubmitRequestBuilder {

    private ConfigurationData configData;

    public FootprintsSubmitRequestBuilder(ConfigurationData configData){
        this.configData = configData;
    }

    public SubmitFootprintsRequest build(List<ExecutionFootprints> footprints) {
        SubmitFootprintsRequest request = new SubmitFootprintsRequest();

        EnvironmentData environment = request.getEnvironment();
        environment.setTestStage(configData.getTestStage());
        environment.setLabId(configData.getLabId());
        environment.setEnvironmentName(configData.getEnvironmentName());
        request.setCustomerId(configData.getCustomerId());
        request.setConfigurationData(configData);
        // Debug info is taken only from the first item and its first app; later items do not
        // contribute to it.
        if (footprints.size() >= 1) {
            ExecutionFootprints footprintsItem = footprints.get(0);
            BuildFootprints appData = footprintsItem.getApps().get(0);
            request.setDebugInfo(new SubmitFootprintsRequest.DebugInfo(appData.getThreadIdToTestIdentifier(),
                    appData.getTestIdentifierToThreadId()));
        }

        fillFootprints(footprints, request);
        return request;
    }

    private void fillFootprints(List<ExecutionFootprints> footprints, SubmitFootprintsRequest requestToFill) {
        // These maps are created fresh for each call and are shared by all items, apps, method
        // footprints and line footprints within it, which is what merges repeats. eidToHitsIndex
        // is keyed by 'file@id|testIndex', uniqueIdToElement by 'file@id', and the others by test
        // name, file path or app name.
        Map<String, Integer> eidToHitsIndex = new HashMap<>();
        Map<String, FootprintsData> uniqueIdToElement = new HashMap<>();
        Map<String, ITestData> testNameToTestData = new HashMap<>();
        Map<String, FileData> fileNameToFile = new HashMap<>();
        Map<String, AppData> appNameToFile = new HashMap<>();

        List<TestExecData> tests = requestToFill.getTests();
        List<AppData> apps = requestToFill.getApps();

        for (ExecutionFootprints item : footprints) {
            TestExecData test = toTestItem(item);
            // Executions with the same test name share one index, so their hits are summed under
            // the first TestExecData added; a later one's execution id and local time are not
            // sent.
            int testIndex = addOrCreateTest(test, tests, testNameToTestData);

            for (BuildFootprints appData : item.getApps()) {
                AppData app = appNameToFile(appData, appNameToFile, apps);

                addMethodFootprints(appData.getFootprints(), uniqueIdToElement, fileNameToFile, app.getFiles(), eidToHitsIndex, testIndex);
                addLineFootprints(appData.getLineFootprints(), uniqueIdToElement, fileNameToFile, app.getFiles(), eidToHitsIndex, testIndex);
            }
        }
    }

    /**
     * Adds each method footprint's hit count to the [testIndex, count] pair for that method and
     * test. Example: two footprints for method id m in file a.B with test index 0, carrying 3 and
     * 2 hits, give element key a.B@m. One pair {0, 0} is created, which becomes {0, 3} and then
     * {0, 5}.
     */
    private void addMethodFootprints(ArrayList<Footprint> footprints, Map<String, FootprintsData> uniqueIdToElement, Map<String, FileData> fileNameToFile, List<FileData> files, Map<String, Integer> eidToHitsIndex, int testIndex) {
        if (footprints == null) {
            return;
        }

        for(Footprint methodFootprintsData : footprints) {
            // The file is grouped under its path with dots turned into slashes, so a.B becomes
            // a/B, while the element and hits keys below still use the dotted name.
            String fileName = methodFootprintsData.getFileName().replace(".", "/");
            FileData file = addOrCreateFile(fileName, fileNameToFile, files);
            List<FootprintsData> methodsElements = file.getMethods();
            FootprintsData methodElement = addOrCreateMethodElement(methodFootprintsData, uniqueIdToElement, methodsElements);

            List<Integer[]> hits = methodElement.getHits();
            int hitsArrayIndex = getOrCreateHitsArray(methodFootprintsData.getFileName(), methodFootprintsData.getUniqueId(), testIndex, eidToHitsIndex, hits);
            Integer[] testHits = hits.get(hitsArrayIndex);

            Integer[] integers1 = testHits;
            integers1[1] = (integers1[1] + methodFootprintsData.getHits());
        }
    }

    /**
     * Each listed line number adds exactly 1 to its [testIndex, count] pair, so the count is how
     * many times the line was listed for that test. A number repeated within one LineData is
     * counted twice.
     */
    private void addLineFootprints(List<LineData> footprints, Map<String, FootprintsData> uniqueIdToElement, Map<String, FileData> fileNameToFile, List<FileData> files, Map<String, Integer> eidToHitsIndex, int testIndex) {
        if (footprints == null) {
            return;
        }

        for (LineData lineFootprintData : footprints) {
            FileData file = addOrCreateFile(lineFootprintData.getFileName(), fileNameToFile, files);
            List<FootprintsData> lineElements = file.getLines();

            ArrayList<Integer> lineNumbers = lineFootprintData.getLineNumbers();
            for (Integer lineNum : lineNumbers) {
                String fileName = lineFootprintData.getFileName();
                LineNamingHelper lineNamingHelper = new LineNamingHelper();
                // The line's element id comes from LineNamingHelper. The map key then prefixes the
                // file name, so the same line in different files stays separate.
                String uniqueId = lineNamingHelper.createUniqueId(fileName, lineNum);
                FootprintsData lineElement = addOrCreateLineElement(fileName, uniqueId, uniqueIdToElement, lineElements);

                List<Integer[]> hits = lineElement.getHits();
                int hitsArrayIndex = getOrCreateHitsArray(fileName, uniqueId, testIndex, eidToHitsIndex, hits);
                Integer[] testHits = hits.get(hitsArrayIndex);

                Integer[] integers = testHits;
                integers[1] = (integers[1] + 1);
            }
        }
    }

    /**
     * Returns the element already created in this call for this file and id. Otherwise it creates
     * one, appends it to the given list and records it in the map.
     */
    private FootprintsData addOrCreateLineElement(String path, String uniqueId, Map<String, FootprintsData> uniqueIdToElement, List<FootprintsData> methodsElements) {
        String lineUniqueId = getElementV3UniqueId(path, uniqueId);
        boolean isLineReported = uniqueIdToElement.containsKey(lineUniqueId);
        if (isLineReported) {
            return uniqueIdToElement.get(lineUniqueId);
        }

        FootprintsData lineElement = new FootprintsData();
        lineElement.setUniqueId(uniqueId);

        methodsElements.add(lineElement);
        uniqueIdToElement.put(lineUniqueId, lineElement);

        return lineElement;
    }


    /**
     * Finds or creates the AppData for the app name. Branch, build, module and build session id
     * are taken from the first BuildFootprints seen with that name and are not updated by later
     * ones.
     */
    private AppData appNameToFile(BuildFootprints appData, Map<String, AppData> appNameToFile, List<AppData> apps) {
        String appName = appData.getAppName();

        boolean isAppReported = appNameToFile.containsKey(appName);
        if (!isAppReported) {
            AppData app = new AppData();
            app.setAppName(appData.getAppName());
            app.setBranchName(appData.getBranch());
            app.setBuildName(appData.getBuild());
            app.setModuleName(appData.getModuleName());
            app.setBuildSessionId(appData.getBuildSessionId());

            appNameToFile.put(appName, app);
            apps.add(app);
            return app;
        }

        return appNameToFile.get(appName);
    }

    /**
     * Returns the position in hits of the pair for this element and test, appending a new
     * {testIndex, 0} if none exists. Storing the index before the add works because it equals
     * hits.size() just before the pair is appended.
     */
    private int getOrCreateHitsArray(String fileName, String uniqueId, int testIndex, Map<String, Integer> eidToHitsIndex, List<Integer[]> hits) {
        String elementUniqueId = getElementV3UniqueId(fileName, uniqueId);
        String eid = elementUniqueId + "|" + testIndex;

        boolean isHitsArrayReported = eidToHitsIndex.containsKey(eid);
        if (isHitsArrayReported) {
            return eidToHitsIndex.get(eid);
        }

        Integer[] integers = {testIndex, 0};
        int index = hits.size();
        eidToHitsIndex.put(eid, index);
        hits.add(integers);

        return index;
    }

    private FootprintsData addOrCreateMethodElement(Footprint methodFootprintsData, Map<String, FootprintsData> uniqueIdToElement, List<FootprintsData> methodsElements) {
        String methodUniqueId = getElementV3UniqueId(methodFootprintsData.getFileName(), methodFootprintsData.getUniqueId());
        boolean isMethodReported = uniqueIdToElement.containsKey(methodUniqueId);
        if (isMethodReported) {
            return uniqueIdToElement.get(methodUniqueId);
        }

        FootprintsData methodElement = new FootprintsData();
        methodElement.setUniqueId(methodFootprintsData.getUniqueId());

        methodsElements.add(methodElement);
        uniqueIdToElement.put(methodUniqueId, methodElement);

        return methodElement;
    }

    /**
     * Joins file name and element id with '@', so 'a.B' and 'm' give 'a.B@m'. The result is used
     * both as the element key and as the prefix of the hits key.
     */
    private String getElementV3UniqueId(String fileName, String uniqueId) {
        return fileName + "@" + uniqueId;
    }

    private FileData addOrCreateFile(String fileName, Map<String, FileData> fileNameToFile, List<FileData> files) {
        boolean isFileReported = fileNameToFile.containsKey(fileName);
        if (isFileReported) {
            return fileNameToFile.get(fileName);
        }

        FileData file = new FileData();
        file.setPath(fileName);

        files.add(file);
        fileNameToFile.put(fileName, file);

        return file;
    }


    /**
     * The new index is the map size before insertion. This equals the test's position in tests
     * because both grow together, and only for new names. The first name gets 0, the second 1, and
     * a repeat of the first returns 0.
     */
    private int addOrCreateTest(TestExecData test, List<TestExecData> tests, Map<String, ITestData> testNameToTestData) {
        String testName = test.getTestName();

        boolean isTestReported = testNameToTestData.containsKey(testName);
        if (isTestReported) {
            return testNameToTestData.get(testName).index;
        }

        tests.add(test);
        ITestData testData = new ITestData();
        testData.index = testNameToTestData.size();
        testData.test = test;
        testNameToTestData.put(testName, testData);

        return testData.index;
    }

    private TestExecData toTestItem(ExecutionFootprints footprintsItem) {
        TestExecData test = new TestExecData();
        test.setExecutionId(footprintsItem.getExecutionId());
        test.setTestName(footprintsItem.getTestName());
        test.setLocalTime(footprintsItem.getLocalTime());
        return test;
    }

    /**
     * Pairs a test entry with its index in the request's tests list.
     */
    static class ITestData {
        TestExecData test;
        int index;
    }

}
