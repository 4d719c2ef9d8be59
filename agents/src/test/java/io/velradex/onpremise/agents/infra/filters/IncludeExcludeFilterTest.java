package io.velradex.onpremise.agents.infra.filters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IncludeExcludeFilterTest {

    @Test
    public void packagesFilter_includesListedPackages_excludeWins() {
        IncludeExcludeFilter filter = new IncludeExcludeFilter("com.acme.*, org.shop.?pi.*", "com.acme.generated.*");

        assertTrue(filter.filter("com.acme.Service"));
        assertTrue(filter.filter("com/acme/web/Controller.class"));
        assertTrue(filter.filter("org.shop.api.Client"));
        assertFalse(filter.filter("org.shop.rest.Client"));
        assertFalse(filter.filter("com.acme.generated.Proxy"));
        assertFalse(filter.filter("net.other.Thing"));
    }

    @Test
    public void noIncludeList_includesAllButExcluded_unlessDefaultSaysOtherwise() {
        IncludeExcludeFilter filter = new IncludeExcludeFilter(null, "*Test*");

        assertTrue(filter.filter("com.acme.Service"));
        assertFalse(filter.filter("com.acme.ServiceTest"));

        IncludeExcludeFilter files = new IncludeExcludeFilter("*.class,*.jar", "*-sources.jar");
        assertTrue(files.filter("/ws/target/classes/com/acme/A.class", false));
        assertFalse(files.filter("/ws/target/app-sources.jar", false));
        assertFalse(files.filter("/ws/pom.xml", false));
    }

    @Test
    public void wildcardPattern_listAndRegexForms() {
        WildcardPattern excludes = new WildcardPattern("java.*, *CGLIB*,sun.*");
        assertTrue(excludes.matches("java.lang.String"));
        assertTrue(excludes.matches("com.acme.Service$$EnhancerByCGLIB$$1"));
        assertFalse(excludes.matches("com.acme.Service"));
        assertFalse(new WildcardPattern("").matches("anything"));

        WildcardPattern regex = new WildcardPattern(".*\\$.*\\$.*\\d+.*", true);
        assertTrue(regex.matches("Foo$bar$1"));
        assertFalse(regex.matches("Foo$bar"));
    }
}
