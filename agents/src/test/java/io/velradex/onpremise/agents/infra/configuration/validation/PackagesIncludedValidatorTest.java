package io.velradex.onpremise.agents.infra.configuration.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PackagesIncludedValidatorTest {

    private final PackagesIncludedValidator validator = new PackagesIncludedValidator();

    @Test
    public void topLevelPackagesAreForbiddenAndNarrowerOnesPass() {
        assertFalse(validator.validate("com.*").isEmpty());
        assertFalse(validator.validate("com.shop.*, org.*").isEmpty());
        assertTrue(validator.validate("com.shop.*, org.shop.util").isEmpty());
    }
}
