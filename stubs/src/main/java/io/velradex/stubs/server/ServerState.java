/*
 * Stands in for the VelraDex server, which can't be had here: what the stand-in server keeps in
 * memory and the answers it derives from that (README, "The stand-in server").
 */
package io.velradex.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import io.velradex.stubs.server.VelraDexServerStub.Answer;
import io.velradex.stubs.server.VelraDexServerStub.Call;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build sessions, build maps, test executions, components and every other body received, by kind.
 * What the real server would decide for a try (recommended versions, excluded tests, remote
 * configuration, labs) comes from the settings: POST /stub/settings or -Dstub.settings=FILE.
 */
final class ServerState {

    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final Pattern BSID_IN_TEXT = Pattern.compile("\"buildSessionId\"\\s*:\\s*\"([^\"]+)\"");

    private final ObjectNode settings = NODES.objectNode();
    private final Map<String, ObjectNode> buildSessions = new LinkedHashMap<>();
    private final Map<String, JsonNode> buildMaps = new LinkedHashMap<>();
    private final List<ObjectNode> executions = new ArrayList<>();
    private final Map<String, ObjectNode> components = new LinkedHashMap<>();
    private final Map<String, ArrayNode> received = new LinkedHashMap<>();

    synchronized Answer createBuildSession(Call call, String type) {
        return Answer.json(200, TextNode.valueOf(newBuildSession(call, type).get("buildSessionId").asText()));
    }

    private ObjectNode newBuildSession(Call call, String type) {
        ObjectNode session = call.json instanceof ObjectNode ? ((ObjectNode) call.json).deepCopy() : NODES.objectNode();
        String id = UUID.randomUUID().toString();
        session.put("buildSessionId", id);
        if (!session.hasNonNull("buildSessionType")) {
            session.put("buildSessionType", type);
        }
        if (!session.hasNonNull("customerId") && call.customerId != null) {
            session.put("customerId", call.customerId);
        }
        buildSessions.put(id, session);
        return session;
    }

    synchronized Answer getBuildSession(String id) {
        ObjectNode session = buildSessions.get(id);
        return session == null ? Answer.text(404, "no build session " + id) : Answer.json(200, session);
    }

    /** The FTV agent's build session: one per app and build checksum, created on first call. */
    synchronized Answer ftvBuildSession(Call call) {
        String app = call.param("appName");
        String checksum = call.param("checksum");
        for (ObjectNode session : buildSessions.values()) {
            if (checksum != null && checksum.equals(session.path("checksum").asText(null)) && app != null
                    && app.equals(session.path("appName").asText(null))) {
                return Answer.json(200, NODES.objectNode().set("data", session));
            }
        }
        return Answer.json(200, NODES.objectNode().set("data", newBuildSession(call, "BUILD")));
    }

    private ObjectNode findBuildSession(String app, String build, String branch) {
        ObjectNode found = null;
        for (ObjectNode session : buildSessions.values()) {
            if (same(app, session, "appName") && same(build, session, "buildName") && same(branch, session, "branchName")) {
                found = session;
            }
        }
        return found;
    }

    private static boolean same(String wanted, JsonNode node, String field) {
        return wanted == null || wanted.equals(node.path(field).asText(null));
    }

    /** Remote configuration set for the app ("*" for every app); 404 means none. */
    synchronized Answer remoteConfig(String app) {
        ObjectNode config = configFor(app);
        return config == null ? Answer.text(404, "no remote configuration for " + app) : Answer.json(200, config);
    }

    /** The older agent reads "config" as a JSON document inside a string. */
    synchronized Answer olderConfig(String app) {
        ObjectNode config = configFor(app);
        if (config == null) {
            return Answer.text(404, "no remote configuration for " + app);
        }
        ObjectNode answer = NODES.objectNode();
        answer.putObject("meta").put("appName", app);
        answer.put("config", config.toString());
        return Answer.json(200, answer);
    }

    private ObjectNode configFor(String app) {
        ObjectNode config = NODES.objectNode();
        JsonNode all = settings.path("remoteConfig");
        if (all.path("*").isObject()) {
            config.setAll((ObjectNode) all.get("*"));
        }
        if (app != null && all.path(app).isObject()) {
            config.setAll((ObjectNode) all.get(app));
        }
        return config.size() == 0 ? null : config;
    }

    /** Keeps a body of the given kind; the build session comes from the path or the body. */
    synchronized Answer record(String kind, Call call, String buildSessionId) {
        ObjectNode entry = NODES.objectNode();
        entry.put("path", call.matcher.group());
        entry.put("buildSessionId", buildSessionId != null ? buildSessionId : buildSessionIdIn(call));
        if (!call.query.isEmpty()) {
            entry.set("query", VelraDexServerStub.JSON.valueToTree(call.query));
        }
        entry.set("body", call.json != null ? call.json : TextNode.valueOf(call.text));
        received.computeIfAbsent(kind, k -> NODES.arrayNode()).add(entry);
        return Answer.text(200, "");
    }

    private static String buildSessionIdIn(Call call) {
        JsonNode found = call.json == null ? null : call.json.findValue("buildSessionId");
        if (found != null && found.isTextual()) {
            return found.asText();
        }
        Matcher matcher = BSID_IN_TEXT.matcher(call.text);
        return matcher.find() ? matcher.group(1) : call.query.get("buildSessionId");
    }

    /** One full build map a build session (and module); a second one is refused with 409. */
    synchronized Answer buildMapping(Call call) {
        String key = buildSessionIdIn(call);
        if (key == null && call.json != null) {
            key = text(call.json.findValue("appName")) + "/" + text(call.json.findValue("branchName")) + "/"
                    + text(call.json.findValue("buildName"));
        }
        String module = call.json == null ? null : text(call.json.findValue("moduleName"));
        if (module != null) {
            key = key + "/" + module;
        }
        if (buildMaps.containsKey(key)) {
            return Answer.text(409, "a build map for " + key + " was already received");
        }
        buildMaps.put(key, call.json != null ? call.json : TextNode.valueOf(call.text));
        return Answer.text(200, "");
    }

    private static String text(JsonNode node) {
        return node == null || node.isNull() ? null : node.asText();
    }

    synchronized Answer submitted(String buildSessionId) {
        boolean submitted = false;
        for (String key : buildMaps.keySet()) {
            submitted |= key.equals(buildSessionId) || key.startsWith(buildSessionId + "/");
        }
        for (JsonNode part : received.getOrDefault("buildMapParts", NODES.arrayNode())) {
            submitted |= buildSessionId.equals(part.path("buildSessionId").asText());
        }
        ObjectNode answer = NODES.objectNode();
        answer.putObject("data").put("submitted", submitted);
        return Answer.json(200, answer);
    }

    /**
     * The commit the git data of a build session is compared with: HEAD of the latest git data
     * received for an earlier build session of the same app and branch; none asks for full data.
     */
    synchronized Answer refCommit(String buildSessionId) {
        ObjectNode session = buildSessions.get(buildSessionId);
        String commit = null;
        for (JsonNode sent : received.getOrDefault("gitData", NODES.arrayNode())) {
            ObjectNode earlier = buildSessions.get(sent.path("buildSessionId").asText());
            if (session != null && earlier != null && earlier != session
                    && session.path("appName").asText().equals(earlier.path("appName").asText())
                    && session.path("branchName").asText().equals(earlier.path("branchName").asText())) {
                commit = text(sent.path("body").get("commit"));
            }
        }
        ObjectNode answer = NODES.objectNode();
        answer.putObject("data").put("commit", commit).put("sendFullData", commit == null);
        return Answer.json(200, answer);
    }

    synchronized Answer gitSubmitted(String buildSessionId) {
        boolean submitted = false;
        for (JsonNode sent : received.getOrDefault("gitData", NODES.arrayNode())) {
            submitted |= buildSessionId.equals(sent.path("buildSessionId").asText());
        }
        ObjectNode answer = NODES.objectNode();
        answer.putObject("data").put("submitted", submitted);
        return Answer.json(200, answer);
    }

    /** PUT adds or replaces the listed components of an integration build, DELETE removes them. */
    synchronized Answer components(Call call, boolean put) {
        ObjectNode current = components.computeIfAbsent(call.group(1), k -> NODES.objectNode());
        if (call.json == null || !call.json.path("components").isArray()) {
            return Answer.text(400, "no components in the body");
        }
        for (JsonNode component : call.json.get("components")) {
            String key = component.path("buildSessionId").asText(component.toString());
            if (put) {
                current.set(key, component);
            } else {
                current.remove(key);
            }
        }
        return Answer.text(200, "");
    }

    /** The version set for an agent archive: a version text or {"version", "url"}. */
    synchronized Answer recommended(String archive) {
        JsonNode set = settings.path("recommended").get(archive);
        if (set == null) {
            return Answer.text(404, "no recommended version set for " + archive);
        }
        ObjectNode agent = set.isObject() ? ((ObjectNode) set).deepCopy() : NODES.objectNode().put("version", set.asText());
        if (!agent.has("name")) {
            agent.put("name", archive);
        }
        return Answer.json(200, NODES.objectNode().set("agent", agent));
    }

    synchronized Answer ftvLab(String labId) {
        JsonNode lab = settings.path("labs").get(labId);
        if (lab == null || !lab.isObject()) {
            return Answer.text(404, "no lab " + labId);
        }
        ObjectNode data = ((ObjectNode) lab).deepCopy().put("labId", labId);
        return Answer.json(200, NODES.objectNode().set("data", data));
    }

    synchronized Answer clockSync(String time) {
        long now = System.currentTimeMillis();
        long theirs = time == null ? now : Long.parseLong(time);
        ObjectNode answer = NODES.objectNode().put("your_time", theirs).put("current_time", now).put("offset", now - theirs);
        return Answer.json(200, answer);
    }

    /**
     * Opens an execution in a lab (the older agent names the lab "environment" and the test stage
     * "newEnvironment"); 409 while one is open there, or, for a start that names its execution
     * (a test framework's, the Maven plugin's per stage), while that one is open.
     */
    synchronized Answer startExecution(Call call) {
        String labId = call.param("labId", "environment");
        if (open(labId, call.param("executionId")) != null) {
            return Answer.text(409, "an execution is already open in lab " + labId);
        }
        ObjectNode session = labId == null ? null : buildSessions.get(labId);
        if (session == null && call.param("buildSessionId") != null) {
            session = buildSessions.get(call.param("buildSessionId"));
        }
        if (session == null) {
            session = findBuildSession(call.param("appName"), call.param("buildName"), call.param("branchName"));
        }
        ObjectNode execution = NODES.objectNode();
        String executionId = call.param("executionId");
        execution.put("executionId", executionId != null ? executionId : UUID.randomUUID().toString());
        execution.put("labId", labId);
        execution.put("buildSessionId", session == null ? null : session.path("buildSessionId").asText());
        execution.put("testStage", call.param("testStage", "newEnvironment"));
        execution.put("testGroupId", call.param("testGroupId"));
        for (String field : new String[] {"appName", "buildName", "branchName"}) {
            execution.put(field, call.param(field) != null ? call.param(field) : session == null ? null : text(session.get(field)));
        }
        execution.put("agentId", call.param("agentId"));
        execution.put("status", "created");
        execution.put("startedAt", System.currentTimeMillis());
        executions.add(execution);
        return Answer.text(201, "");
    }

    /** Closes the open execution of the lab (or the one named): pendingDelete, ended later. */
    synchronized Answer endExecution(Call call) {
        String labId = call.param("labId", "environment");
        ObjectNode execution = open(labId, call.query.get("executionId"));
        if (execution == null) {
            return Answer.text(404, "no open execution in lab " + labId);
        }
        execution.put("status", "pendingDelete");
        execution.put("endRequestedAt", System.currentTimeMillis());
        return Answer.text(202, "");
    }

    private ObjectNode open(String labId, String executionId) {
        for (ObjectNode execution : executions) {
            if (same(labId, execution, "labId") && same(executionId, execution, "executionId")
                    && "created".equals(execution.path("status").asText())) {
                return execution;
            }
        }
        return null;
    }

    /**
     * An execution of the lab not yet ended, the first open one before one pending delete (or the
     * one named, in any state).
     */
    private ObjectNode latest(String labId, String executionId) {
        long endAfter = settings.path("pendingDeleteSeconds").asLong(10) * 1000;
        ObjectNode found = null;
        for (ObjectNode execution : executions) {
            if (execution.path("status").asText().equals("pendingDelete")
                    && System.currentTimeMillis() - execution.path("endRequestedAt").asLong() >= endAfter) {
                execution.put("status", "ended");
            }
            if (same(labId, execution, "labId") && (executionId != null
                    ? executionId.equals(execution.path("executionId").asText())
                    : !execution.path("status").asText().equals("ended"))) {
                found = execution;
            }
        }
        ObjectNode open = executionId == null ? open(labId, null) : null;
        return open != null ? open : found;
    }

    /** The older agent's check for an active execution. */
    synchronized Answer activeExecution(String labId) {
        ObjectNode execution = latest(labId, null);
        return execution == null ? Answer.text(404, "no execution in lab " + labId) : Answer.json(200, execution);
    }

    /** v4: {"execution": ...}, null when the lab has none. */
    synchronized Answer execution(String labId, String executionId) {
        return Answer.json(200, NODES.objectNode().set("execution", latest(labId, executionId)));
    }

    synchronized Answer labBuildSession(String labId) {
        ObjectNode execution = latest(labId, null);
        String id = execution != null && execution.hasNonNull("buildSessionId") ? execution.get("buildSessionId").asText() : labId;
        return getBuildSession(id);
    }

    /** Tests excluded for a build session, as set: a list of tests or a whole answer. */
    synchronized Answer testExclusions(String buildSessionId, String testStage, String module) {
        JsonNode all = settings.path("testExclusions");
        JsonNode set = module == null ? null : all.get(buildSessionId + "/" + testStage + "/" + module);
        set = set != null ? set : all.get(buildSessionId + "/" + testStage);
        set = set != null ? set : all.get(buildSessionId);
        if (set != null && set.isObject()) {
            return Answer.json(200, set);
        }
        ObjectNode answer = NODES.objectNode();
        answer.put("recommendationSetStatus", set == null ? "noHistory" : "ready");
        answer.put("testSelectionEnabled", set != null);
        answer.set("excludedTests", set == null ? NODES.arrayNode() : set);
        return Answer.json(200, answer);
    }

    /** A test's status from the test events received: ended after its testEnd event. */
    synchronized Answer testStatus(String executionId, String testName) {
        String last = null;
        for (JsonNode entry : received.getOrDefault("testEvents", NODES.arrayNode())) {
            for (JsonNode event : entry.path("body").findParents("testName")) {
                if (event.path("testName").asText().equals(testName) && same(executionId, event, "executionId")) {
                    last = event.path("type").asText();
                }
            }
        }
        if (last == null) {
            return Answer.text(404, "no events of test " + testName);
        }
        ObjectNode answer = NODES.objectNode();
        answer.putArray("tests").addObject().put("testName", testName).put("executionId", executionId)
                .put("status", last.equals("testEnd") ? "ended" : "started");
        return Answer.json(200, answer);
    }

    synchronized Answer applySettings(Call call) {
        if (!(call.json instanceof ObjectNode)) {
            return Answer.text(400, "settings are a JSON object");
        }
        return applySettings(call.json);
    }

    /** Each top-level key given replaces that key of the settings. */
    synchronized Answer applySettings(JsonNode given) {
        for (Iterator<Map.Entry<String, JsonNode>> it = given.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            settings.set(field.getKey(), field.getValue());
        }
        return Answer.json(200, settings);
    }

    synchronized Answer snapshot() {
        latest(null, null);
        ObjectNode state = NODES.objectNode();
        state.set("settings", settings);
        state.set("buildSessions", VelraDexServerStub.JSON.valueToTree(buildSessions));
        state.set("buildMaps", VelraDexServerStub.JSON.valueToTree(buildMaps));
        state.set("executions", VelraDexServerStub.JSON.valueToTree(executions));
        state.set("components", VelraDexServerStub.JSON.valueToTree(components));
        state.set("received", VelraDexServerStub.JSON.valueToTree(received));
        return Answer.json(200, state);
    }
}
