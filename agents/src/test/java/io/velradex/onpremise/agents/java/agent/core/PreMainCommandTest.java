package io.velradex.onpremise.agents.java.agent.core;

import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A command through PreMain.main, as `java -jar ... start` runs it: the token names the server,
 * the execution start is posted there.
 */
public class PreMainCommandTest {

    @Test
    public void startPostsTheExecutionToTheTokensServer() throws Exception {
        List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        try {
            String token = RulesTest.token("{\"customerId\":\"acme\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/api\"}");
            PreMain.main(new String[]{"start", "-token", token, "-appname", "shop", "-labid", "lab1"});
        } finally {
            server.stop(0);
        }
        assertEquals(1, received.size());
        String request = received.get(0);
        assertTrue(request, request.startsWith("POST /api/v3/testExecution "));
        assertTrue(request, request.contains("\"customerId\":\"acme\"") && request.contains("\"appName\":\"shop\"")
                && request.contains("\"environment\":\"lab1\""));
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
