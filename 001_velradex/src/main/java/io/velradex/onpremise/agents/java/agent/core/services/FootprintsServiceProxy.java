/*
 * Turns a batch of queued test footprints into one JSON request and posts it to the footprints
 * service. submitFootprints is the only entry point: it checks the feature flags, points the
 * shared JsonClient at a URL and token taken from the current configuration, builds either a V2 or
 * a V3 request body, optionally dumps that body to a zip file, and then sends it. Both builders
 * flatten nested per-test, per-app data into shared lists and refer to entries by list index,
 * using local maps so each app, file, method or test is added once per request. The configuration
 * can be replaced at any time through the listener callback, and each later submit reads the new
 * values.
 */
package io.velradex.onpremise.agents.java.agent.core.services;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.services.JsonClient;
import io.velradex.onpremise.agents.commons.services.JsonRequest;
import io.velradex.onpremise.agents.commons.signatures.LineNamingHelper;
import io.velradex.onpremise.agents.java.agent.core.IConfigurationListener;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;
import io.velradex.onpremise.agents.java.agent.core.entities.FootprintData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.AppData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.FootprintsItem;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.AppFootprintsIndices;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.ExtendednFootprintData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.FileData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.LineFootprints;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.MethodData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.SubmitFootprintsRequestV2;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v3.App;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v3.File;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v3.FootprintsElement;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v3.SubmitFootprintsRequestV3;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v3.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds no per-batch state in fields; all de-duplication maps are created fresh inside each fill
 * call, so indices are only meaningful within a single request.
 */
public class FootprintsServiceProxy
        implements 	IConfigurationListener
{
    /**
     * Replaced whenever configuration changes; every flag, the URL and the token are read from it
     * again on each submit.
     */
    private ConfigurationData configurationData;

    private ILogger log;

    private JsonClient jsonClient;

    /**
     * Numbers the dump files, starting at 1 for this instance, so successive dumps get the names
     * footprints-1.zip, footprints-2.zip and so on.
     */
    private AtomicInteger counter = new AtomicInteger(1);

    /**
     * Cleared after a successful send and set after a failed one; the V2 request copies its last
     * error into the environment data.
     */
    private ErrorsManager errorsManager;
    /**
     * Builds the per-line unique id used as the V3 element id for line footprints.
     */
    private LineNamingHelper lineNamingHelper;

    public FootprintsServiceProxy(ConfigurationData config, ILogger log, JsonClient jsonClient,
                                  ErrorsManager errorsManager, LineNamingHelper lineNamingHelper)
    {
        this.configurationData = config;
        this.log = log;
        this.jsonClient = jsonClient;
        this.errorsManager = errorsManager;
        this.lineNamingHelper = lineNamingHelper;
    }

    /**
     * Returns true when sending is disabled or the queue is null or empty, because there is
     * nothing to do. It returns false only when an exception is caught inside the try block.
     * Errors while building the request happen before that block and reach the caller.
     */
    public boolean submitFootprints(List<FootprintsItem> queueContents) {
        if (!configurationData.getFeaturesData().isSendFootprints()) {
            log.info("submitFootprints. Sending disabled.");
            return true;
        }

        if (queueContents == null || queueContents.size() == 0) {
            log.info("submitFootprints. Nothing to send.");
            return true;
        }

        // The client is reconfigured on every call, so a changed server or token takes effect on
        // the next submit without rebuilding the proxy.
        String serviceUrl = getUrl();
        jsonClient.setServiceUrl(serviceUrl);
        if (configurationData.getToken() != null)
        {
            jsonClient.setToken(configurationData.getToken());
        }
        jsonClient.init();

        log.info("queue contents: {}", queueContents);

        JsonRequest<Void> jsonRequest = new JsonRequest<>();
        Object request;
        // The same flag chooses the v5 URL in getUrl, so the V3 body is always sent to v5 and the
        // V2 body to v4 or v2.
        if (configurationData.getFeaturesData().isEnableResolvingWithoutHash()) {
            request = createSubmitFootprintsRequestV3(queueContents);

            jsonRequest.setRequestObject(request);

        } else {
            request = createSubmitFootprintsRequestV2(queueContents);
            jsonRequest.setRequestObject(request);

        }

        log.info("[TO FPS] - Total items in queue: {}, queueContents: {}", queueContents.size(), JsonSerializer.serialize(queueContents));

        try {
            // The dump runs before the send, so the file exists even when the send fails;
            // dumpRequest catches its own errors and cannot stop the send.
            dumpRequest(request);

            sendRequest(jsonRequest);

            log.info("[FROM FPS]");
            // Clearing here means the next V2 request reports no error left from an earlier failed
            // attempt.
            this.errorsManager.clear();
        } catch (Exception e) {
            log.error("Failed while trying to submit footprints. Error:", e);
            this.errorsManager.setLastErrorAsString(e);
            return false;
        }
        return true;
    }

    /**
     * Protected so a subclass can replace the POST; any exception it throws makes submitFootprints
     * record the error and return false.
     */
    protected void sendRequest(JsonRequest<Void> jsonRequest)
    {
        jsonClient.postRequest(jsonRequest);
    }

    /**
     * Picks the endpoint by priority: resolving without hash wins even when a token is set, then
     * any token selects v4, and only when neither applies is v2 used.
     */
    private String getUrl()
    {
        if (configurationData.getFeaturesData().isEnableResolvingWithoutHash()) {
            return configurationData.getServer() + "/v5/agents/footprints";
        }

        if (configurationData.getToken() != null) {
            return configurationData.getServer() + "/v4/agents/footprints/";
        }

        return configurationData.getServer() + "/v2/testfootprints/";
    }

    /**
     * Pairs a V3 test with its position in the request's tests list, so a repeated test name
     * resolves to the first index.
     */
    class ITestData
    {
        Test test;
        int index;
    }

    /**
     * Builds the V3 tree: tests sit in a flat list, while apps hold files and files hold method
     * and line elements. Each element's hits are pairs of test index and count. The file and
     * element maps are keyed without the app and span the whole batch, and apps are keyed by name
     * alone.
     */
    private void fillRequestV3(SubmitFootprintsRequestV3 requestToFill, List<FootprintsItem> queueContents)
    {
        Map<String,Integer> eidToHitsIndex = new HashMap<>();
        Map<String,FootprintsElement> uniqueIdToElement = new HashMap<>();
        Map<String,ITestData> testNameToTestData = new HashMap<>();
        Map<String,File> fileNameToFile = new HashMap<>();
        Map<String,App> appNameToFile = new HashMap<>();

        List<Test> tests = requestToFill.getTests();
        List<App> apps = requestToFill.getApps();

        for (FootprintsItem item : queueContents)
        {
            Test test = toTestItem(item);
            int testIndex = addOrCreateTest(test, tests, testNameToTestData);
            for (AppData appData : item.getApps()) {

                // The App returned here is shared by every later item that has the same app name,
                // so its files collect footprints from all of those tests.
                App app = appNameToFile(appData, appNameToFile, apps);
                AddMethodFootprintsV3(appData.getFootprints(), uniqueIdToElement, fileNameToFile, app.getFiles(), eidToHitsIndex, testIndex);
                AddLineFootprintsV3(appData.getLineFootprints(), uniqueIdToElement, fileNameToFile, app.getFiles(), eidToHitsIndex, testIndex);
            }
        }
    }

    /**
     * Adds each method's hit count to the pair for the current test, creating the file, element
     * and pair on first sight.
     */
    private void AddMethodFootprintsV3(ArrayList<FootprintData> footprints,Map<String,FootprintsElement> uniqueIdToElement, Map<String, File> fileNameToFile, List<File> files, Map<String, Integer> eidToHitsIndex, int testIndex)
    {

        for (FootprintData methodFootprintsData : footprints) {

            // Only the file grouping uses the slash form, for example a.b.C becomes a/b/C; the
            // element and hit keys below still use the dotted name.
            String fileName = methodFootprintsData.getFileName().replace(".","/");
            File file = addOrCreateFile(fileName, fileNameToFile, files);

            List<FootprintsElement> methodsElements = file.getMethods();

            FootprintsElement methodElement = addOrCreateMethodV3Element(methodFootprintsData, uniqueIdToElement, methodsElements);

            List<Integer[]> hits = methodElement.getHits();
            int hitsArrayIndex = getOrCreateHitsArrayV3(methodFootprintsData.getFileName(), methodFootprintsData.getUniqueId(), testIndex, eidToHitsIndex, hits);
            Integer[] testHits = hits.get(hitsArrayIndex);
            // Adds to the existing count, so the same method reported twice for one test sums its
            // hits, for example 3 and 4 give 7.
            testHits[1] += methodFootprintsData.getHits();
        }
    }

    /**
     * Line footprints carry only line numbers, no counts, so each listed line adds exactly 1 to
     * its pair for the current test. A line listed twice adds 2.
     */
    private void AddLineFootprintsV3(List<LineFootprints> footprints,Map<String,FootprintsElement> uniqueIdToElement, Map<String, File> fileNameToFile, List<File> files, Map<String, Integer> eidToHitsIndex, int testIndex)
    {
        for (LineFootprints lineFootprintData : footprints) {
            File file = addOrCreateFile(lineFootprintData.getFileName(), fileNameToFile, files);
            List<FootprintsElement> lineElements = file.getLines();
            ArrayList<Integer> lineNumbers = lineFootprintData.getLineNumbers();

            for (Integer lineNum : lineNumbers) {

                String fileName = lineFootprintData.getFileName();
                String uniqueId = lineNamingHelper.createUniqueId(fileName, lineNum);
                FootprintsElement lineElement = addOrCreateLineV3Element(fileName, uniqueId, uniqueIdToElement, lineElements);
                List<Integer[]> hits = lineElement.getHits();
                int hitsArrayIndex = getOrCreateHitsArrayV3(fileName, uniqueId, testIndex, eidToHitsIndex, hits);
                Integer[] testHits = hits.get(hitsArrayIndex);
                testHits[1] += 1;
            }
        }
    }

    /**
     * Shares the element map with methods, keyed as path@uniqueId. The element stores only the
     * bare uniqueId, because the file that holds it already supplies the path.
     */
    private FootprintsElement addOrCreateLineV3Element(String path, String uniqueId, Map<String, FootprintsElement> uniqueIdToElement, List<FootprintsElement> methodsElements)
    {
        String lineUniqueId = getElementV3UniqueId(path, uniqueId);
        boolean isLineReported = uniqueIdToElement.containsKey(lineUniqueId);
        if (isLineReported)
        {
            return uniqueIdToElement.get(lineUniqueId);
        }

        FootprintsElement lineElement = new FootprintsElement();
        lineElement.setUniqueId(uniqueId);
        methodsElements.add(lineElement);
        uniqueIdToElement.put(lineUniqueId, lineElement);

        return lineElement;
    }

    /**
     * Despite the name, this returns an App and not a file. Branch, build and module come from the
     * first AppData seen with this name, and later ones with the same name reuse it unchanged.
     */
    private App appNameToFile(AppData appData, Map<String, App> appNameToFile, List<App> apps)
    {
        String appName = appData.getAppName();
        boolean isAppReported = appNameToFile.containsKey(appName);
        if (!isAppReported)
        {
            App app = new App();
            app.setAppName(appData.getAppName());
            app.setBranchName(appData.getBranch());
            app.setBuildName(appData.getBuild());
            app.setModuleName(appData.getModuleName());

            appNameToFile.put(appName, app);
            apps.add(app);

            return app;
        }

        return appNameToFile.get(appName);
    }

    /**
     * Finds the position, in one element's hits list, of the pair for a given test, creating a
     * pair of test index and 0 when none exists. For example, an element first hit in test 0 gets
     * pair index 0; when test 2 hits it later, the list becomes the test 0 pair followed by the
     * pair for test 2, and 1 is returned.
     */
    private int getOrCreateHitsArrayV3(String fileName, String uniqueId, int testIndex, Map<String, Integer> eidToHitsIndex, List<Integer[]> hits)
    {
        String elementUniqueId = getElementV3UniqueId(fileName, uniqueId);
        // The key is the element key plus the test index, such as a.b.C@m|2, so one element gets
        // at most one pair per test.
        String eid = elementUniqueId+"|"+testIndex;

        boolean isHitsArrayReported = eidToHitsIndex.containsKey(eid);
        if (isHitsArrayReported)
        {
            return eidToHitsIndex.get(eid);
        }

        Integer[] integers = new Integer[2];
        integers[0] = testIndex;
        integers[1] = 0;

        // Recording the size before the add works because pairs are appended to a hits list only
        // here.
        int index = hits.size();

        eidToHitsIndex.put(eid, index);

        hits.add(integers);

        return index;
    }

    /**
     * Keys the element by file name plus method id, so the same method id in two files yields two
     * elements.
     */
    private FootprintsElement addOrCreateMethodV3Element(FootprintData methodFootprintsData, Map<String, FootprintsElement> uniqueIdToElement, List<FootprintsElement> methodsElements)
    {
        String methodUniqueId = getElementV3UniqueId(methodFootprintsData.getFileName(), methodFootprintsData.getUniqueId());
        boolean isMethodReported = uniqueIdToElement.containsKey(methodUniqueId);
        if (isMethodReported)
        {
            return uniqueIdToElement.get(methodUniqueId);
        }

        FootprintsElement methodElement = new FootprintsElement();
        methodElement.setUniqueId(methodFootprintsData.getUniqueId());
        methodsElements.add(methodElement);
        uniqueIdToElement.put(methodUniqueId, methodElement);
        return methodElement;
    }

    /**
     * Joins with @, so file a.b.C and id m give a.b.C@m; both method and line lookups depend on
     * this exact form.
     */
    private String getElementV3UniqueId(String fileName, String uniqueId)
    {
        return fileName + "@" + uniqueId;
    }

    /**
     * The first caller decides which files list receives a new File; later lookups of the same
     * path return that object from the map.
     */
    private File addOrCreateFile(String fileName, Map<String, File> fileNameToFile, List<File> files)
    {
        boolean isFileReported = fileNameToFile.containsKey(fileName);
        if (isFileReported)
        {
            return fileNameToFile.get(fileName);
        }

        File file = new File();
        file.setPath(fileName);
        files.add(file);
        fileNameToFile.put(fileName, file);
        return file;
    }

    /**
     * Tests are merged by name only, so the execution id and local time of the first occurrence
     * are kept. Names A, B, A give the indices 0, 1, 0.
     */
    private int addOrCreateTest(Test test, List<Test> tests, Map<String,ITestData> testNameToTestData)
    {
        String testName = test.getTestName();
        boolean isTestReported = testNameToTestData.containsKey(testName);
        if (isTestReported)
        {
            return testNameToTestData.get(testName).index;
        }

        tests.add(test);

        ITestData testData = new ITestData();
        // The map size before the insert equals the test's position in tests, provided the list
        // held no tests beforehand, because the two grow together only here.
        testData.index = testNameToTestData.size();
        testData.test = test;


        testNameToTestData.put(testName, testData);

        return testData.index;
    }

    /**
     * Builds the V2 body as flat apps, methods and files lists, plus one item per queue entry
     * whose app entries refer to those lists by index. Every queue entry yields an item, even one
     * with no apps.
     */
    private void fillRequestV2(SubmitFootprintsRequestV2 requestToFill, List<FootprintsItem> queueContents) {

        HashMap<String, Integer> appKeyToIndex = new HashMap<String, Integer>();
        HashMap<String, Integer> methodKeyToIndex = new HashMap<String, Integer>();
        HashMap<String, Integer> fileNameToIndex = new HashMap<String, Integer>();

        List<io.velradex.onpremise.agents.java.agent.core.entities.services.v2.AppData> newAppsV2 = requestToFill.getApps();
        List<MethodData> methodsV2 = requestToFill.getMethods();
        List<io.velradex.onpremise.agents.java.agent.core.entities.services.v2.FootprintsItem> itemsV2 = requestToFill.getItems();

        // Populate all the data into the declared v2 data structures
        for (FootprintsItem item : queueContents) {
            io.velradex.onpremise.agents.java.agent.core.entities.services.v2.FootprintsItem itemV2 = toFootprintsItemV2(item);
            itemsV2.add(itemV2);

            ArrayList<AppData> oldApps = item.getApps();

            if (oldApps == null) continue;

            for (AppData oldApp : oldApps) {

                // Get index and create a new object if app data doesn't exist
                Integer appIdx = getOrCreateAppV2(appKeyToIndex, newAppsV2, oldApp);
                // A new indices holder is made per app per item, so an app that appears in two
                // items gets a separate entry in each.
                AppFootprintsIndices appIndexToFootprintsIndices = new AppFootprintsIndices(appIdx);

                setRequestV2LineCoverageData(requestToFill, oldApp, appIdx, fileNameToIndex, appIndexToFootprintsIndices);

                // When method footprints are null, the holder is not attached to the item,
                // although its files were already added to the request.
                if (oldApp.getFootprints() == null) continue;

                itemV2.getApps().add(appIndexToFootprintsIndices);


                for (FootprintData data : oldApp.getFootprints()) {

                    // get index and create a new object if method doesn't exist
                    Integer methodIndex = getOrCreateMethodData(methodKeyToIndex, methodsV2, appIdx, data);

                    // Each entry is a tuple such as method 3 hit 5 times giving 3 and 5; when
                    // branch coverage is on, the branch data is appended as a third element.
                    Object[] indexToHitCount;
                    if (configurationData.getFeaturesData().getEnableBranchCoverage()) {
                        indexToHitCount = new Object[] {methodIndex, data.getHits(), data.getBranches()};
                    } else {
                        indexToHitCount = new Object[] {methodIndex, data.getHits()};
                    }
                    appIndexToFootprintsIndices.getFootprints().add(indexToHitCount);

                    // Extended footprints repeat the method index and hits along with the
                    // hit-time-to-thread data, in a separate list alongside the tuples.
                    if (configurationData.getFeaturesData().getEnableExtendedFootprints()) {
                        appIndexToFootprintsIndices.getExtendedFootprints().add(
                                new ExtendednFootprintData(methodIndex, data.getHits(), data.getHitTimeToThreadIds()));
                    }
                }
            }
        }
    }

    /**
     * Runs only when line coverage is enabled and line footprints exist. The files are registered
     * first because the line rows look up each file's index and would fail to unbox a missing one.
     */
    private void setRequestV2LineCoverageData(SubmitFootprintsRequestV2 requestToFill, AppData oldApp, Integer appIdx, HashMap<String, Integer> fileNameToIndex, AppFootprintsIndices appIndexToFootprintsIndices)
    {
        if (configurationData.getFeaturesData().getEnableLineCoverage()) {
            List<LineFootprints> oldAppLineFootprints = oldApp.getLineFootprints();
            if (oldAppLineFootprints != null) {
                setRequestV2Files(requestToFill, oldAppLineFootprints, fileNameToIndex, appIdx);
                List<Object[]> lineFootprintsIndices = appIndexToFootprintsIndices.getLineFootprints();
                setRequestV2LineFootprints(lineFootprintsIndices, oldAppLineFootprints, fileNameToIndex);
            }
        }
    }


    /**
     * Adds a FileData entry for each line-footprint file not yet in the request; the index map is
     * keyed by file name alone across all apps.
     */
    private void setRequestV2Files( SubmitFootprintsRequestV2 request, List<LineFootprints> lineFootprints, HashMap<String, Integer> fileNameToIndex, Integer appIdx) {

        // Add files indexes
        List<FileData> files = request.getFiles();

        for (LineFootprints lineFootprint : lineFootprints) {
            createFileDataIfNotExist(fileNameToIndex, files, lineFootprint.getFileName(), appIdx);
        }
    }

    private void setRequestV2LineFootprints(List<Object[]> lineFootprintsIndices, List<LineFootprints> lineFootprintsList, HashMap<String, Integer> fileNameToIndex) {

        for (LineFootprints lineFootprints : lineFootprintsList) {

            ArrayList<Integer> lines = lineFootprints.getLineNumbers();
            int hitsNum = lineFootprints.getLineNumbers().size();
            Object[] lineFootprintsPerFile = new Object[hitsNum + 1];
            // Unboxing requires that the file was registered earlier by setRequestV2Files; a
            // missing name would throw here.
            int fileIndex = fileNameToIndex.get(lineFootprints.getFileName());
            lineFootprintsPerFile[0] = fileIndex;//the index from the given hashmap

            for (int i = 0; i < lines.size(); i++) {
                lineFootprintsPerFile[i + 1] = lines.get(i);

            }
            lineFootprintsIndices.add(lineFootprintsPerFile);
        }
    }

    /**
     * Methods are merged on name, hash and app index, and the returned value is the method's
     * position in the methods list, which the footprint tuples reference.
     */
    private Integer getOrCreateMethodData(HashMap<String, Integer> methodKeyToIndex, List<MethodData> methodsV2, Integer appIdx, FootprintData data)
    {
        String methodKey = createMethodKey(data, appIdx);
        Integer methodIndex = methodKeyToIndex.get(methodKey);

        if (methodIndex != null) {
            return methodIndex;
        }

        MethodData methodData = toMethodData(data);
        methodData.setAppIdx(appIdx);
        methodsV2.add(methodData);
        methodIndex = methodsV2.size() -1;
        methodKeyToIndex.put(methodKey, methodIndex);

        return methodIndex;
    }

    /**
     * The new index is the map size, which matches the position in the files list only while both
     * grow together, here alone and from empty.
     */
    private void createFileDataIfNotExist(HashMap<String, Integer> fileNameKeyToIndex, List<FileData> filesV2, String fileName, Integer appIdx)
    {
        Integer fileIndex = fileNameKeyToIndex.get(fileName);
        if (fileIndex != null) {
            return;
        }

        fileIndex = fileNameKeyToIndex.size();
        FileData fileData = new FileData();
        fileData.setAppIdx(appIdx);
        fileData.setFileName(fileName);
        filesV2.add(fileData);
        fileNameKeyToIndex.put(fileName, fileIndex);
    }

    /**
     * Apps are merged only when name, branch, build and module all match; the index is the app's
     * position in the apps list.
     */
    private Integer getOrCreateAppV2(HashMap<String, Integer> appKeyToIndex, List<io.velradex.onpremise.agents.java.agent.core.entities.services.v2.AppData> newAppsV2, AppData oldApp) {
        String appKey = createAppKey(oldApp);
        Integer appIdx = appKeyToIndex.get(appKey);
        if (appIdx == null) {
            newAppsV2.add(toAppDataV2(oldApp));
            appIdx = newAppsV2.size() -1;
            appKeyToIndex.put(appKey, appIdx);
        }
        return appIdx;
    }

    /**
     * Copies only the name and hash; the caller sets the app index.
     */
    private MethodData toMethodData(FootprintData data) {
        MethodData methodData = new MethodData();
        methodData.setName(data.getName());
        methodData.setHash(data.getHash());
        return methodData;
    }

    private io.velradex.onpremise.agents.java.agent.core.entities.services.v2.AppData toAppDataV2(AppData app) {
        io.velradex.onpremise.agents.java.agent.core.entities.services.v2.AppData appData = new io.velradex.onpremise.agents.java.agent.core.entities.services.v2.AppData();
        appData.setAppName(app.getAppName());
        appData.setBranchName(app.getBranch());
        appData.setBuildName(app.getBuild());
        appData.setModuleName(app.getModuleName());
        return appData;
    }

    /**
     * Writes the request as indented JSON into a zip file in the process working directory when
     * the dump flag is on. Any error is logged and not rethrown.
     */
    private void dumpRequest(Object request)
    {
        if (!configurationData.getFeaturesData().isDumpFootprints())
        {
            return;
        }

        try
        {
            // getAndIncrement makes each call take its own number, even when calls overlap.
            String filename = "footprints-" + counter.getAndIncrement() + ".zip";
            filename = PathUtils.join(System.getProperty("user.dir"), filename);

            String json = JsonSerializer.serialize(request, true);
            log.info("Dumping footprints to '{}'", filename);

            FileAndFolderUtils.writeAllTextToZipFile(json, filename);
        }
        catch (Exception e)
        {
            log.error("Failed to dump footprints. Error:", e);
        }
    }

    /**
     * Adds the environment, configuration and customer id, then the footprint data. The last error
     * comes from an earlier failed submit, since a successful one clears it.
     */
    private SubmitFootprintsRequestV2 createSubmitFootprintsRequestV2(List<FootprintsItem> queueContents)
    {
        SubmitFootprintsRequestV2 request = new SubmitFootprintsRequestV2();

        EnvironmentData environmentData = request.getEnvironment();

        environmentData.setEnvironmentName(configurationData.getEnvironmentName());
        environmentData.setLabId(configurationData.getLabId());
        environmentData.setTestStage(configurationData.getTestStage());
        environmentData.setLastError(errorsManager.getLastErrorAsString());

        request.setConfigurationData(configurationData);
        request.setCustomerId(configurationData.getCustomerId());

        fillRequestV2(request, queueContents);

        return request;
    }

    /**
     * Same header as V2 except that no last error is set; the body comes from fillRequestV3.
     */
    private SubmitFootprintsRequestV3 createSubmitFootprintsRequestV3(List<FootprintsItem> queueContents)
    {
        SubmitFootprintsRequestV3 request = new SubmitFootprintsRequestV3();
        EnvironmentData environment = request.getEnvironment();
        environment.setTestStage(configurationData.getTestStage());
        environment.setLabId(configurationData.getLabId());
        environment.setEnvironmentName(configurationData.getEnvironmentName());

        request.setCustomerId(configurationData.getCustomerId());
        request.setConfigurationData(configurationData);

        fillRequestV3(request, queueContents);

        return request;
    }

    /**
     * Joins name, branch, build and module with a pipe, for example app|main|b1|mod, so apps that
     * differ in any one field stay separate.
     */
    private String createAppKey(AppData app)
    {
        List<String> tokens = new ArrayList<>();

        tokens.add(app.getAppName());
        tokens.add(app.getBranch());
        tokens.add(app.getBuild());
        tokens.add(app.getModuleName());

        String key = StringUtils.join(tokens, '|');

        return key;
    }

    /**
     * Joins name, hash and app index, for example run|h1|0, so the same method in two apps gets
     * two entries.
     */
    private String createMethodKey(FootprintData footprintData, Integer appIndex)
    {
        List<String>  tokens = new ArrayList<String>();

        tokens.add(footprintData.getName());
        tokens.add(footprintData.getHash());
        tokens.add(appIndex.toString());

        String key = StringUtils.join(tokens, '|');
        return key;
    }

    /**
     * Copies the test identity only; fillRequestV2 adds the app entries to this item afterwards.
     */
    private io.velradex.onpremise.agents.java.agent.core.entities.services.v2.FootprintsItem toFootprintsItemV2(FootprintsItem footprintsItem) {
        io.velradex.onpremise.agents.java.agent.core.entities.services.v2.FootprintsItem itemV2 = new io.velradex.onpremise.agents.java.agent.core.entities.services.v2.FootprintsItem();
        itemV2.setExecutionId(footprintsItem.getExecutionId());
        itemV2.setTestName(footprintsItem.getTestName());
        itemV2.setLocalTime(footprintsItem.getLocalTime());
        return itemV2;
    }

    /**
     * The test name set here is the key that addOrCreateTest uses to merge tests.
     */
    private Test toTestItem(FootprintsItem footprintsItem) {
        Test test = new Test();
        test.setExecutionId(footprintsItem.getExecutionId());
        test.setTestName(footprintsItem.getTestName());
        test.setLocalTime(footprintsItem.getLocalTime());
        return test;
    }


    /**
     * Copies the same four fields that appNameToFile copies into a new App.
     */
    private App toV3AppData(AppData appDataV1) {
        App appDatav3 = new App();
        appDatav3.setAppName(appDataV1.getAppName());
        appDatav3.setBranchName(appDataV1.getBranch());
        appDatav3.setBuildName(appDataV1.getBuild());
        appDatav3.setModuleName(appDataV1.getModuleName());
        return appDatav3;
    }

    /**
     * Swaps the reference only; the client is reconfigured from it at the start of the next
     * submit.
     */
    public void setConfigurationData(ConfigurationData configurationData)
    {
        this.configurationData = configurationData;
    }

    /**
     * Delegates to the setter, so listener updates and direct calls have the same effect.
     */
    @Override
    public void onConfigurationChanged(ConfigurationData configuration)
    {
        setConfigurationData(configuration);
    }
}
