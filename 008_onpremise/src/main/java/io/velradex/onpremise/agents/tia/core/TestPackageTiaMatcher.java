/*
 * Warns about tests that TIA excluded whose class lies outside the included-packages filter; each
 * package is warned about at most once. detectedPackages records every reported package. The first
 * MAX_NOTIFICATIONS packages each get their own warning, the next gets one too-many warning, and
 * later packages are only recorded. sendShutdownMessage reports the total once the limit has been
 * passed. All messages go through AgentLifeCycle.notifyWarningMsg.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.onpremise.agents.commons.filefilters.WildcardPattern;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class TestPackageTiaMatcher
{
    public final int MAX_NOTIFICATIONS            = 30;
    private static final String DOT                     = ".";
    private static String WARNING_PACKAGES_FMT          = "cannot be skipped by TIA recommendations since it doesn't match included packages filter:'%s'";
    private static String DEFAULT_PACKAGE_MSG_FMT       = "Tests in the default package " + WARNING_PACKAGES_FMT;
    private static String DIFFERENT_PACKAGE_MSG_FMT     = "Tests in the package '%s' " + WARNING_PACKAGES_FMT;
    private static String TOO_MANY_ERRORS_MSG_FMT       = "Too many packages doesn't match included packages filter:'%s'";
    private static String SHUTDOWNT_MSG_FMT             = "Detected %s packages, which doesn't match included packages filter:'%s'; the first %s were reported.";

    private TIAManager tiaManager;
    private String packagesIncluded;
    private WildcardPattern includesFilter;
    private static final String DEFAULT_PACKAGE = "";
    /**
     * Maps package name ("" for the default package) to whether a warning was sent for it; its
     * size drives the limits.
     */
    private ConcurrentHashMap<String, Boolean> detectedPackages = new ConcurrentHashMap<>();

    public TestPackageTiaMatcher(TIAManager tiaManager, String packagesIncluded)
    {
        this.tiaManager = tiaManager;
        this.packagesIncluded = packagesIncluded;
        this.includesFilter = new WildcardPattern(packagesIncluded);
    }

    /**
     * Example: com.a.MyTest.testFoo gives class com.a.MyTest and package com.a. A name with no dot
     * gives no class and is ignored. MyTest.testFoo gives no package and counts as the default
     * package.
     */
    public void checkTestPackageIsIncluded(String testName)
    {
        String fullClassName = extractLeftOfLastDot(testName);

        if (isTestRecommendationIgnored(fullClassName, testName)) {
            String packageName = extractLeftOfLastDot(fullClassName);
            handleTestPackage(packageName);
        }
    }

    /**
     * Sent only when at least MAX_NOTIFICATIONS + 1 packages were recorded, which is the point
     * where the too-many warning went out.
     */
    public void sendShutdownMessage()
    {
        if (detectedPackages.size() > MAX_NOTIFICATIONS)
        {
            AgentLifeCycle.notifyWarningMsg(buildShutdownMessage());
        }
    }

    public String buildDefaultPackageWarning()
    {
        return String.format(DEFAULT_PACKAGE_MSG_FMT, packagesIncluded);
    }

    public String buildDifferentPackageWarning(String packageName)
    {
        return String.format(DIFFERENT_PACKAGE_MSG_FMT, packageName + DOT, packagesIncluded);
    }

    public String buildTooManyPackagesWarning()
    {
        return String.format(TOO_MANY_ERRORS_MSG_FMT, packagesIncluded);
    }

    public String buildShutdownMessage()
    {
        return String.format(SHUTDOWNT_MSG_FMT, detectedPackages.size(), packagesIncluded, MAX_NOTIFICATIONS);
    }

    private void handleTestPackage(String packageName)
    {
        if (detectedPackages.containsKey(normalizedPackageName(packageName)))
            return;

        this.notifyTestPackage(normalizedPackageName(packageName));
    }

    /**
     * The count is taken before adding. With the limit 30, counts 0–29 each send a package warning
     * and count 30 sends the single too-many warning. From count 31 on, packages are stored as not
     * notified and no message is sent.
     */
    private void notifyTestPackage(String packageName)
    {
        int newCtr = detectedPackages.size();

        if (newCtr > MAX_NOTIFICATIONS)
        {
            this.addPackage(packageName, false);
            return;
        }

        this.addPackage(packageName, true);

        if (newCtr < MAX_NOTIFICATIONS)
        {
            if (StringUtils.isNullOrEmpty(packageName))
            {
                AgentLifeCycle.notifyWarningMsg(buildDefaultPackageWarning());
            }
            else
            {
                AgentLifeCycle.notifyWarningMsg(buildDifferentPackageWarning(packageName));
            }
        }
        else
        {
            AgentLifeCycle.notifyWarningMsg(buildTooManyPackagesWarning());
        }
    }

    private String normalizedPackageName(String packageName)
    {
        return packageName == null ? DEFAULT_PACKAGE : packageName;
    }

    private void addPackage(String pakcageName, boolean wasNotified)
    {
        detectedPackages.put(pakcageName, wasNotified);
    }

    /**
     * A null or matching class gives false without asking the manager.
     */
    private boolean isTestRecommendationIgnored(String fullClassName, String testName) {
        if (fullClassName == null || includesFilter.matches(fullClassName)) {
            return false;
        }
        return tiaManager.isTestExcluded(fullClassName, extractMethodName(testName));
    }

    private String extractLeftOfLastDot(String srcValue)
    {
        int lastDotIndex = srcValue.lastIndexOf(DOT);

        if (lastDotIndex != -1)
            return srcValue.substring(0, lastDotIndex);

        return null;
    }

    /**
     * Returns null when there is no dot or the dot is trailing; that null is still passed to
     * isTestExcluded.
     */
    private String extractMethodName(String fullClassName) {
        int lastDotIndex = fullClassName.lastIndexOf(DOT);

        if (lastDotIndex != -1 && lastDotIndex < fullClassName.length()-1)
            return fullClassName.substring(lastDotIndex + 1);

        return null;
    }

}
