/*
 * Holds the build session id, its file, an optional lab id and the base arguments shared by
 * test-listener commands. Lombok generates accessors, toString and the four-argument constructor.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@AllArgsConstructor
@ToString
public class CommonArguments {
    private String buildSessionId;
    private String buildSessionIdFile;
    private String labId;
    private BaseArguments baseArguments;

    /**
     * Calls the generated four-argument constructor with a null lab id.
     */
    public CommonArguments(String buildsessionid, String buildsessionidfile, BaseArguments baseArguments)    {
        this(buildsessionid, buildsessionidfile, null, baseArguments);
    }
}
