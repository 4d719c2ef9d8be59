package io.velradex.onpremise.agents.integrations.samples;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.HttpRequestDecoder;

import java.nio.charset.StandardCharsets;

/** A customer's Netty server decoding one request, run by the coloring weaving test. */
public class SampleNettyRequest {
    public static void receive(String request) {
        // EmbeddedChannel decodes on the calling thread, so the woven decoder's work is done
        // before receive returns.
        new EmbeddedChannel(new HttpRequestDecoder()).writeInbound(Unpooled.copiedBuffer(request, StandardCharsets.US_ASCII));
    }
}
