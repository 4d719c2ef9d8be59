package io.velradex.onpremise.agents.java.agent.core;

import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Commands through PreMain.main, as `java -jar ... start` runs them: the token names the server,
 * the execution start and the report uploads are posted there.
 */
public class PreMainCommandTest {

    @Test
    public void startPostsTheExecutionToTheTokensServer() throws Exception {
        // Start sends exactly one request, answered with 201.
        List<String> received = run(201, "start", "-appname", "shop", "-labid", "lab1");
        assertEquals(1, received.size());
        String request = received.get(0);
        // The "/api" prefix comes from the token's x-sl-server claim.
        assertTrue(request, request.startsWith("POST /api/v3/testExecution "));
        // customerId comes from the token claims, appName from -appname, and environment from
        // -labid.
        assertTrue(request, request.contains("\"customerId\":\"acme\"") && request.contains("\"appName\":\"shop\"")
                && request.contains("\"environment\":\"lab1\""));
    }

    @Test
    public void uploadReportsSendsTheFlagWithTheLastFileOnly() throws Exception {
        File report = File.createTempFile("TEST-", ".xml");
        report.deleteOnExit();
        // The same file is given twice to get two uploads. The false flag goes only with the last
        // upload; the earlier one carries true.
        List<String> received = run(200, "uploadReports", "-appname", "shop", "-labid", "lab1",
                "-reportFile", report.getPath(), "-reportFile", report.getPath(), "-hasMoreRequests", "false");
        assertEquals(2, received.size());
        assertTrue(received.get(0), received.get(0).contains("\"hasMoreRequests\":true"));
        assertTrue(received.get(1), received.get(1).contains("\"hasMoreRequests\":false"));
    }

    private static List<String> run(int status, String command, String... args) throws Exception {
        List<String> received = new ArrayList<>();
        // Port 0 takes a free port, which the token then names.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + read(exchange.getRequestBody()));
            // -1 means the response has no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        try {
            // The claims carry the customer id and the server URL that PreMain posts to.
            String token = RulesTest.token("{\"customerId\":\"acme\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/api\"}");
            List<String> line = new ArrayList<>(Arrays.asList(command, "-token", token));
            line.addAll(Arrays.asList(args));
            PreMain.main(line.toArray(new String[0]));
        } finally {
            // Stopped in finally so the server goes away even when main throws. stop(0) does not
            // wait for exchanges to finish.
            server.stop(0);
        }
        return received;
    }

    private static String read(InputStream stream) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
