/*
 * Builds an UpgradeConfiguration from JVM system properties, either as a new object or by laying
 * properties over an existing one. Both methods read the same keys with System.getProperty and
 * copy a value only when it is non-empty, so an absent or empty property leaves that field as it
 * was. createConfiguration also sets the upgrade flag and the token;
 * updateConfigurationFromSysProperties changes the object it is given and returns that same
 * object.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class UpgradeConfigurationMapper
{

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private UpgradeConfigurationMapper()
    {
    }

    public static UpgradeConfiguration createConfiguration()
    {
        UpgradeConfiguration conf = new UpgradeConfiguration();

        // Upgrade stays enabled unless the property equals "false" in any letter case. A missing
        // property (null) or any other value, such as "no", gives true, because equalsIgnoreCase
        // called on the constant returns false for null.
        String enableUpgrade = System.getProperty(SLProperties.ENABLE_UPGRADE);
        conf.setEnableUpgrade(!Constants.FALSE.equalsIgnoreCase(enableUpgrade));

        // value is reassigned inside each condition, so one read serves both the emptiness test
        // and the setter.
        String value;

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.TOKEN))))
        {
            conf.setToken(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.CUSTOMER_ID))))
        {
            conf.setCustomerId(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.APP_NAME))))
        {
            conf.setAppName(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.BRANCH_NAME))))
        {
            conf.setBranchName(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.ENVIRONMET_NAME))))
        {
            conf.setEnvironmentName(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.SERVER))))
        {
            conf.setServer(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.Http.PROXY))))
        {
            conf.setProxy(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.FILE_STORAGE))))
        {
            conf.setFileStorage(value);
        }

        return conf;
    }

    /**
     * Token and the upgrade flag are not read again here, so they keep whatever the caller's
     * object already held. A null argument fails only when at least one property is non-empty; if
     * none is, null is returned unchanged.
     */
    public static UpgradeConfiguration updateConfigurationFromSysProperties(UpgradeConfiguration upgradeConfig)
    {
        String value;

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.CUSTOMER_ID))))
        {
            upgradeConfig.setCustomerId(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.APP_NAME))))
        {
            upgradeConfig.setAppName(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.BRANCH_NAME))))
        {
            upgradeConfig.setBranchName(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.ENVIRONMET_NAME))))
        {
            upgradeConfig.setEnvironmentName(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.SERVER))))
        {
            upgradeConfig.setServer(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.Http.PROXY))))
        {
            upgradeConfig.setProxy(value);
        }

        if (StringUtils.isNotEmpty((value = System.getProperty(SLProperties.FILE_STORAGE))))
        {
            upgradeConfig.setFileStorage(value);
        }

        return upgradeConfig;
    }
}
