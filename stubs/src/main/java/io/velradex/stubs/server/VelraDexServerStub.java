/*
 * Stands in for the VelraDex server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the routes the agents call, from what it was sent (README, "The stand-in server").
 */
package io.velradex.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Routes under /api (the prefix the token's x-sl-server carries), plus /clock/sync at the root and
 * the stand-in's own /stub/state and /stub/settings. Every /api route but the older agent's
 * token-less ones wants "Authorization: Bearer header.payload.signature"; no signature is checked.
 */
public final class VelraDexServerStub {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern BEARER = Pattern.compile("Bearer ([^.\\s]+)\\.([^.\\s]+)\\.([^.\\s]+)");

    private final List<Route> routes = new ArrayList<>();
    private final ServerState state;

    VelraDexServerStub(ServerState s) {
        this.state = s;
        // build scanner, Maven plugin, FTV agent
        route("POST", "/api/v2/agents/buildsession", true, c -> s.createBuildSession(c, "BUILD"));
        route("POST", "/api/v2/agents/buildsession/pull-request", true, c -> s.createBuildSession(c, "PULLREQUEST"));
        route("GET", "/api/v2/agents/buildsession/([^/]+)", true, c -> s.getBuildSession(c.group(1)));
        route("POST", "/api/v2/agents/buildsession/([^/]+)/git", true, c -> s.record("gitData", c, c.group(1)));
        route("GET", "/api/v2/agents/buildsession/([^/]+)/git/ref-commit", true, c -> s.refCommit(c.group(1)));
        route("GET", "/api/v2/agents/buildsession/([^/]+)/git/submitted", true, c -> s.gitSubmitted(c.group(1)));
        route("POST", "/api/v3/agents/build-sessions", true, s::ftvBuildSession);
        route("GET", "/api/v3/config", true, c -> s.remoteConfig(c.query.get("appName")));
        route("POST", "/api/v3/agents/agent-events", true, c -> s.record("agentEvents", c, null));
        route("POST", "/api/v3/agents/buildend", true, c -> s.record("buildEnds", c, null));
        route("POST", "/api/v5/agents/buildmapping", true, s::buildMapping);
        route("POST", "/api/v5/agents/partial-buildmapping/build-sessions/([^/]+)(/modules/[^/]+)?/parts/\\d+", true,
                c -> s.record("buildMapParts", c, c.group(1)));
        route("POST", "/api/v5/agents/build-sessions/([^/]+)(/modules/[^/]+)?/buildend", true, c -> s.record("buildEnds", c, c.group(1)));
        route("GET", "/api/v5/agents/buildmapping/build-sessions/([^/]+)/submitted", true, c -> s.submitted(c.group(1)));
        route("PUT", "/api/v1/agents/integration-builds/([^/]+)/components", true, c -> s.components(c, true));
        route("DELETE", "/api/v1/agents/integration-builds/([^/]+)/components", true, c -> s.components(c, false));
        route("GET", "/api/v2/agents/([^/]+)/recommended", true, c -> s.recommended(c.group(1)));
        route("POST", "/api/v1/agents/([^/]+)/module-dependencies", true, c -> s.record("moduleDependencies", c, c.group(1)));
        route("POST", "/api/v5/agents/builds/([^/]+)/tags", true, c -> s.record("tags", c, c.group(1)));
        route("POST", "/api/v5/agents/buildmapping/([^/]+)/([^/]+)/cached-skipped", true, c -> s.record("cachedSkipped", c, c.group(1)));
        route("POST", "/api/v1/agents/blobs/([^/]+)/.+", true, c -> s.record("blobs", c, c.group(1)));
        route("GET", "/api/v1/agents/labs/([^/]+)", true, c -> s.ftvLab(c.group(1)));
        route("GET", "/clock/sync", true, c -> s.clockSync(c.query.get("time")));
        // test listener
        route("POST", "/api/v3/testExecution", true, s::startExecution);
        route("DELETE", "/api/v3/testExecution", true, s::endExecution);
        route("GET", "/api/v3/testExecution", true, c -> s.activeExecution(c.param("labId", "environment")));
        route("GET", "/api/v4/testExecution/([^/]+)", true, c -> s.execution(c.group(1), c.query.get("executionId")));
        route("GET", "/api/v1/lab-ids/([^/]+)/build-sessions/active", true, c -> s.labBuildSession(c.group(1)));
        route("GET", "/api/v[23]/test-exclusions/([^/]+)/([^/]+)(?:/([^/]+))?", true, c -> s.testExclusions(c.group(1), c.group(2), c.group(3)));
        route("POST", "/api/v3/externaldata", true, c -> s.record("reports", c, null));
        route("POST", "/api/v1/externalreport", true, c -> s.record("reports", c, null));
        route("POST", "/api/v2/agents/events/?", true, c -> s.record("testEvents", c, null));
        route("POST", "/api/v(?:5/agents/footprints|4/agents/footprints/)", true, c -> s.record("footprints", c, null));
        route("POST", "/api/v6/agents/([^/]+)/footprints/[^/]+/[^/]+", true, c -> s.record("footprints", c, c.group(1)));
        route("POST", "/api/v1/apiurls", true, c -> s.record("apiUrls", c, null));
        route("POST", "/api/v2/logsubmission/?", true, c -> s.record("logs", c, null));
        route("GET", "/api/v2/test/status/[^/]+/([^/]+)", true, c -> s.testStatus(c.group(1), c.query.get("testName")));
        route("GET", "/api/v2/config/[^/]+/([^/]+)/.*", true, c -> s.olderConfig(c.group(1)));
        // the older agent's routes when it runs with a customer id and no token
        route("GET", "/api/v1/config/[^/]+/[^/]+/([^/]+)/.*", false, c -> s.olderConfig(c.group(1)));
        route("POST", "/api/v1/testevents/?", false, c -> s.record("testEvents", c, null));
        route("POST", "/api/v2/testfootprints/?", false, c -> s.record("footprints", c, null));
        route("POST", "/api/v1/logsubmission/?", false, c -> s.record("logs", c, null));
        route("POST", "/api/v2/externaldata", false, c -> s.record("reports", c, null));
        route("POST", "/api/v2/testExecution", false, s::startExecution);
        route("DELETE", "/api/v2/testExecution", false, s::endExecution);
        route("GET", "/api/v2/testExecution", false, c -> s.activeExecution(c.param("labId", "environment")));
        route("GET", "/api/v1/test/status/[^/]+/([^/]+)", false, c -> s.testStatus(c.group(1), c.query.get("testName")));
        // the stand-in's own
        route("GET", "/stub/state", false, c -> s.snapshot());
        route("POST", "/stub/settings", false, s::applySettings);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8090);
        ServerState state = new ServerState();
        String settingsFile = System.getProperty("stub.settings");
        if (settingsFile != null) {
            state.applySettings(JSON.readTree(new File(settingsFile)));
        }
        new VelraDexServerStub(state).start(port);
        System.out.println("VelraDex stand-in server: http://127.0.0.1:" + port + "/api (state: /stub/state)");
    }

    HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return server;
    }

    private void route(String method, String path, boolean secured, Function<Call, Answer> handler) {
        routes.add(new Route(method, Pattern.compile(path), secured, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = readBody(exchange);
            String text = new String(body, StandardCharsets.UTF_8);
            System.out.printf("%s %s %s%n", method, exchange.getRequestURI(), text.length() > 200 ? text.substring(0, 200) + "..." : text);
            answer = dispatch(method, path, exchange, text);
        } catch (Exception e) {
            e.printStackTrace();
            answer = Answer.text(500, String.valueOf(e));
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer dispatch(String method, String path, HttpExchange exchange, String text) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Matcher bearer = BEARER.matcher(authorization == null ? "" : authorization);
            if (route.secured && !bearer.matches()) {
                return Answer.text(401, "Authorization: Bearer <header.payload.signature> is missing");
            }
            String customerId = bearer.matches() ? customerId(bearer.group(2)) : null;
            return route.handler.apply(new Call(matcher, query(exchange.getRequestURI().getRawQuery()), text, customerId));
        }
        return pathKnown ? Answer.text(405, "method not allowed") : Answer.text(404, "no such route");
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            copy(in, buffer);
        }
        byte[] bytes = buffer.toByteArray();
        // compressed bodies come with Content-Encoding gzip or as a bare gzip stream
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            copy(new GZIPInputStream(new ByteArrayInputStream(bytes)), plain);
            bytes = plain.toByteArray();
        }
        return bytes;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                params.put(key, value);
            }
        }
        return params;
    }

    /** The token's customerId, or its subject; the payload is base64url, padding optional. */
    private static String customerId(String payload) {
        try {
            JsonNode claims = JSON.readTree(Base64.getDecoder().decode(payload.replace('-', '+').replace('_', '/')));
            return claims.hasNonNull("customerId") ? claims.get("customerId").asText() : claims.path("subject").asText(null);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean secured;
        final Function<Call, Answer> handler;

        Route(String method, Pattern path, boolean secured, Function<Call, Answer> handler) {
            this.method = method;
            this.path = path;
            this.secured = secured;
            this.handler = handler;
        }
    }

    /** One request: path groups, query, body as text and as JSON when it parses. */
    static final class Call {
        final Matcher matcher;
        final Map<String, String> query;
        final String text;
        final JsonNode json;
        final String customerId;

        Call(Matcher matcher, Map<String, String> query, String text, String customerId) {
            this.matcher = matcher;
            this.query = query;
            this.text = text;
            this.json = parse(text);
            this.customerId = customerId;
        }

        String group(int n) {
            return matcher.group(n);
        }

        /** The first of the names that the JSON body or the query carries. */
        String param(String... names) {
            for (String name : names) {
                if (json != null && json.hasNonNull(name) && !json.get(name).asText().isEmpty()) {
                    return json.get(name).asText();
                }
                if (query.get(name) != null && !query.get(name).isEmpty()) {
                    return query.get(name);
                }
            }
            return null;
        }

        private static JsonNode parse(String text) {
            try {
                return text.trim().isEmpty() ? null : JSON.readTree(text);
            } catch (IOException e) {
                return null;
            }
        }
    }

    static final class Answer {
        final int status;
        final String body;
        final String contentType;

        private Answer(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Answer json(int status, Object value) {
            try {
                return new Answer(status, JSON.writerWithDefaultPrettyPrinter().writeValueAsString(value), "application/json");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Answer text(int status, String body) {
            return new Answer(status, body, "text/plain");
        }
    }
}
