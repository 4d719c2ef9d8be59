/*
 * Carries the bsid, test stage and optional module that choose which excluded tests are fetched.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetExcludedTestsRequest {
    private String bsid;
    private String testStage;
    private String module;

    /**
     * Leaves module null, which selects the all-modules path.
     */
    public GetExcludedTestsRequest(String bsid, String testStage) {
        this(bsid, testStage, null);
    }
}
