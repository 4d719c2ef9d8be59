/*
 * Checks how UrlBuilder encodes URLs. Path segments are passed separately, joined with "/", and
 * each is encoded alone, so a slash inside a segment becomes %2F and a space becomes %20. Query
 * keys and values also turn a slash into %2F, but a space into "+".
 */
package io.velradex.onpremise.agents.infra.urlbuilder;

import org.junit.Assert;
import org.junit.Test;

public class UrlBuilderTest
{

    @Test
    public void build_pathWithSpace_pathEncoded()
    {
        // Each argument is one segment, so "path 1" and "path 2 longer" become two segments with
        // every space as %20.
        String expectedUrl = "http://host.com/path%201/path%202%20longer";
        String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path 1", "path 2 longer").build();

        Assert.assertEquals(expectedUrl, actualUrl);
    }

    @Test
    public void build_pathWithSlashAndSpace_pathEncoded()
    {
        // A slash inside a segment is encoded, so "path/1" stays a single segment "path%2F1".
        String expectedUrl = "http://host.com/path%2F1/path%202";
        String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path/1", "path 2").build();

        Assert.assertEquals(expectedUrl, actualUrl);
    }

    @Test
    public void build_queryParamHasNoSpecialChars_shouldNotEncode()
    {
        // Plain text passes through unchanged, and the query is added as "?key=value" after the
        // path.
        String expectedUrl = "http://host.com/path1/path2?branch=master";
        String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path1", "path2").withQueryParam("branch", "master").build();

        Assert.assertEquals(expectedUrl, actualUrl);
    }

    @Test
    public void build_pathAndQueryParamValueWithSlash_bothEncoded()
    {
        String expectedUrl = "http://host.com/path%2F1/path%2F2?branch=features%2FsomeFeature";
        String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path/1", "path/2").withQueryParam("branch", "features/someFeature").build();

        Assert.assertEquals(expectedUrl, actualUrl);
    }

    @Test
    public void build_queryParamKeyAndValueWithSlash_bothEncoded()
    {
        String expectedUrl = "http://host.com/path1/path2?some%2Fkey=some%2Fvalue";
        String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path1", "path2")
                .withQueryParam("some/key", "some/value").build();

        Assert.assertEquals(expectedUrl, actualUrl);
    }

    @Test
    public void build_queryParamKeyAndValueWithSpace_bothEncoded()
    {
        // Query spaces become "+", unlike the %20 that path segments produce.
        String expectedUrl = "http://host.com/path1/path2?some+key=some+value";
        String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path1", "path2")
                .withQueryParam("some key", "some value").build();

        Assert.assertEquals(expectedUrl, actualUrl);
    }
}
