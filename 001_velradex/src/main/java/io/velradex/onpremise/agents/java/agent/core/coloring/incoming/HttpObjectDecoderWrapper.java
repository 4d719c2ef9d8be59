package io.velradex.onpremise.agents.java.agent.core.coloring.incoming;

import io.netty.handler.codec.http.HttpObjectDecoder;
import io.velradex.onpremise.agents.java.agent.core.coloring.IIncomingRequest;

import java.util.Map;

/**
 * Chooses a delegate from the runtime class name of a Netty HttpObjectDecoder and forwards every
 * call to it. Only a decoder whose class is exactly HttpRequestDecoder gets header reading. Any
 * other decoder, including a subclass with its own name, maps to EmptyIncomingRequest, which
 * reports no request.
 */
public class HttpObjectDecoderWrapper implements IIncomingRequest {

    private IIncomingRequest incomingReq = null;

    public HttpObjectDecoderWrapper(HttpObjectDecoder httpObjectDecoder) {
        String decoderType = httpObjectDecoder.getClass().getName();

        if ("io.netty.handler.codec.http.HttpRequestDecoder".equals(decoderType)) {
            incomingReq = new HttpRequestDecoderWrapper(httpObjectDecoder);
        }
        else {
          // Velradex doesn't handle this decoder type and thus uses an empty request.
            incomingReq = EmptyIncomingRequest.INSTANCE;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return incomingReq.getHeaders();
    }

    @Override
    public String getName() {
        return incomingReq.getName();
    }

    @Override
    public boolean hasRequest() {
        return incomingReq.hasRequest();
    }
}
