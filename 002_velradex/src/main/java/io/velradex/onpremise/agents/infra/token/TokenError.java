package io.velradex.onpremise.agents.infra.token;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A validation error of an access token
 */
@Getter @Setter @EqualsAndHashCode
public class TokenError {

    public static final String FIELD_EMPTY = "is empty";
    public static final String TOKEN_EMPTY = "token is empty";
    /**
     * The name of the erroneous field
     */
    private String name;
    /**
     * More information about the error
     */
    private String problem;

    /**
     * An error with no field name prints just the problem text.
     */
    public TokenError(String problem) {
        this(null, problem);
    }


    public TokenError(String name, String problem) {
        this.name = name;
        this.problem = problem;
    }


    /**
     * Here lies the convention of how an error is printed
     */
    @Override
    public String toString() {
        // Example: name "role" and problem "is empty" print "field 'role' is empty".
        if (this.name != null) {
            return String.format("field '%s' %s", this.name, this.problem);
        }
        return problem;
    }
}
