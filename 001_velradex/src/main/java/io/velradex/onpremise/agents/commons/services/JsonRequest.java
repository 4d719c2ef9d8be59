package io.velradex.onpremise.agents.commons.services;

import lombok.Data;

/**
 * A JSON request: the object sent as the body and the class its answer is read into.
 */
@Data
public class JsonRequest<T> {
    private Object requestObject;
    /**
     * Being a Class, this cannot express a generic type such as List<Foo>.
     */
    private Class<T> responseClass;
}
