package io.velradex.onpremise.agents.commons.entities;

/**
 * One problem found when validating a value: the field's name and what is wrong with it.
 */
public class ValidationError {
    private final String name;
    private final String problem;

    public ValidationError(String name, String problem) {
        this.name = name;
        this.problem = problem;
    }

    public String getName() {
        return name;
    }

    public String getProblem() {
        return problem;
    }

    @Override
    public String toString() {
        return name + ": " + problem;
    }
}
