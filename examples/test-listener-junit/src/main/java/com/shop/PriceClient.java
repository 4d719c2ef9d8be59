/*
 * Fetches the body at a fixed URL as a string with Apache HttpClient, opening a new default client
 * for each fetch and closing it afterwards.
 */
package com.shop;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Reads a price list over HTTP (Apache HttpClient).
 */
public class PriceClient {
    private final String url;

    public PriceClient(String url) {
        this.url = url;
    }

    public String fetch() throws IOException {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            // The handler reads the entity into a string before execute returns, so the text is
            // complete before the client closes; the lambda does not check the status.
            return client.execute(new HttpGet(url), response -> EntityUtils.toString(response.getEntity()));
        }
    }
}
