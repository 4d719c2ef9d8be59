/*
 * Holds the identity of a build session (id, app, build and branch names) plus include and exclude
 * patterns, and turns them into a BuildSessionData. Lombok's @Data generates the getters, setters,
 * equals, hashCode and toString. applyBuildSessionData fills in only the fields that are still
 * null or empty, but it always appends incoming excludes to the current list. isConfigured reports
 * ready only once the id, the three names and includes are all non-empty. The nested converter
 * writes every field, excludes included, as attribute text.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Data;

@Data
public class BuildSessionSettings implements Cloneable{
	private String buildSessionId;
	private String appName;
	private String buildName;
	private String branchName;
	private String includes;
	/**
	 * Starts with a default list of patterns; mergeExcludes appends to it, so the defaults stay
	 * unless setExcludes replaces them.
	 */
	private String excludes = "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*";

	@Override
	public BuildSessionSettings clone() throws CloneNotSupportedException{
		return (BuildSessionSettings) super.clone();
	}

	public BuildSessionData asBuildSessionData() {
        return new BuildSessionData(appName, buildName, branchName, buildSessionId,
                new AdditionalArgumentsData(includes, excludes));
    }

	public void mergeExcludes(String additionalExcludes) {
		if (StringUtils.isNullOrEmpty(additionalExcludes)) {
			return;
		}

		// Example: excludes "*A*" plus "*B*" gives "*A*,*B*". When the current value is null or
		// empty, the addition is taken as is, which avoids a leading comma.
		if (StringUtils.isNotEmpty(this.excludes)) {
			this.excludes += ("," + additionalExcludes);
		}
		else {
			this.excludes = additionalExcludes;
		}
	}

	/**
	 * Excludes is not checked, since it has a default and may legitimately be empty.
	 */
	public boolean isConfigured() {
		return StringUtils.isNotEmpty(buildSessionId) &&
				StringUtils.isNotEmpty(appName) &&
				StringUtils.isNotEmpty(buildName) &&
				StringUtils.isNotEmpty(branchName) &&
				StringUtils.isNotEmpty(includes);
	}

	/**
	 * Values already set in this object take precedence. buildSessionId is never taken from the
	 * data. A null getAdditionalParams leaves includes and excludes untouched.
	 */
	public void applyBuildSessionData(BuildSessionData buildSessionData) {
		if (buildSessionData == null) {
		    return;
        }

		setAppName(replaceNullConfigValue(getAppName(), buildSessionData.getAppName()));
		setBuildName(replaceNullConfigValue(getBuildName(), buildSessionData.getBuildName()));
		setBranchName(replaceNullConfigValue(getBranchName(), buildSessionData.getBranchName()));

		AdditionalArgumentsData additionalData = buildSessionData.getAdditionalParams();
		if (additionalData != null) {
		    setIncludes(replaceNullConfigValue(getIncludes(), additionalData.getPackagesIncluded()));
		    // Unlike the other fields, excludes are merged even when already set.
		    mergeExcludes(additionalData.getPackagesExcluded());
        }
	}

	/**
	 * Example: ("", "app1") returns "app1", while ("app0", "app1") returns "app0". An empty config
	 * value counts as unset.
	 */
	private String replaceNullConfigValue(String configValue, String buildSessionDataValue) {
	    return StringUtils.isNullOrEmpty(configValue) ? buildSessionDataValue : configValue;
    }

	static class BuildSessionSettingsPropValueConverter extends TypePropertyConverter<BuildSessionSettings> {

		public BuildSessionSettingsPropValueConverter(String name, BuildSessionSettings value) {
			super(name, value);
		}

		@Override
		protected String convertAttrs() {
			StringBuilder builder = new StringBuilder();
			builder.append(toStringAttr("buildSessionId", getValue().getBuildSessionId()));
			builder.append(toStringAttr("appName", getValue().getAppName()));
			builder.append(toStringAttr("buildName", getValue().getBuildName()));
			builder.append(toStringAttr("branchName", getValue().getBranchName()));
			builder.append(toStringAttr("includes", getValue().getIncludes()));
			builder.append(toStringAttr("excludes", getValue().getExcludes()));
			return builder.toString();
		}
	}
}
