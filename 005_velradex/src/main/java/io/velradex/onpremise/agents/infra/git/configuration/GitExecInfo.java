/*
 * Holds the command or path used to run git, defaulting to the bare command name, with a flag
 * recording whether that executable was found.
 */
package io.velradex.onpremise.agents.infra.git.configuration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GitExecInfo {
    
    public static final String GIT = "git";

    private String execPath = "git";
    /**
     * Starts false; Lombok's generated setter lets callers record a successful lookup.
     */
    private boolean gitExecFound = false;
    
    public GitExecInfo(String execPath) {
        this.execPath = execPath;
    }
    
    @Override
    public String toString() {
        return String.format("execPath=%s, gitExecFound=%s]",
                this.execPath,
                this.gitExecFound);
    }
}
