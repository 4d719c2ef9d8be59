/*
 * Checks the raw scmType and gitProvider strings in ScmSettings against the SCMType and
 * GitProvider enums and collects the outcome in one result object. validate runs the type check,
 * then the provider check, and returns that shared result. Calling it twice on one instance adds
 * any warnings a second time. A null string keeps the result's default; an unmatched string
 * becomes none and adds a warning.
 */
package io.velradex.onpremise.agents.infra.git.configuration;

import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;

import lombok.Data;

@Data
public class ScmInputValidator {
    
    /**
     * Each message takes the rejected input and its replacement, then appends the full list of
     * supported values.
     */
    private static final String ILLEGAL_SCM_VALUE_FORMAT = "Unknown 'scmType' value:'%s' was replaced by '%s'; supported values are:" + SCMType.valuesToString();
    private static final String UNKNOWN_GIT_PROVIDER_VALUE_FORMAT = "Unknown 'scmProvider' value:'%s' was replaced by '%s', supported values are:" + GitProvider.valuesToString();

    private ScmSettings scmInput;

    private ScmValidationResult result = new ScmValidationResult();
    
    @Data
    public static class ScmValidationResult {
        private ValidationResult validationResult = new ValidationResult();
        /**
         * Starts as git, so a missing type means git; gitProvider starts null, so a missing
         * provider stays null.
         */
        private SCMType scmType = SCMType.git;
        private GitProvider gitProvider;
        
        public boolean isValid() {
            return validationResult.isValid();
        }
    }

    public ScmInputValidator(ScmSettings scmInput) {
        this.scmInput = scmInput;
    }

    /**
     * Verifies that ScmSettings are according to the expected values.
     */
    public ScmValidationResult validate() {
        validateScmType();
        validateGitProvider();
        return result;
    }

    private void validateScmType() {

        if(scmInput.getType()==null) {
            return;
        }

        try{
            // valueOf needs an exact, case-sensitive match: "Git" or " git" throws and is replaced
            // by none, with a warning naming the raw value.
            result.setScmType(SCMType.valueOf(scmInput.getType()));
        }catch(IllegalArgumentException e){
            result.setScmType(SCMType.none);
            result.getValidationResult().addWarning(String.format(ILLEGAL_SCM_VALUE_FORMAT, scmInput.getType(), SCMType.none));
        }

    }

    private void validateGitProvider() {

        if(scmInput.getGitProvider()==null) {
            return;
        }

        try{
            // Same rule as the type: "GitHub" fails and becomes none, since only the lower-case
            // constant names match.
            result.setGitProvider(GitProvider.valueOf(scmInput.getGitProvider()));
        }catch(IllegalArgumentException e){
            result.setGitProvider(GitProvider.none);
            result.getValidationResult().addWarning(String.format(UNKNOWN_GIT_PROVIDER_VALUE_FORMAT, scmInput.getGitProvider(), GitProvider.none));
        }

    }
}
