/*
 * Decides whether a method is excluded by passing its signature through several filters and
 * returning true at the first match. The order is Kotlin rules when the source language is Kotlin,
 * then optional custom rules, then Scala forwarder rules when the language is Scala, and finally
 * the configuration-driven filter. The configuration filter is built in the constructor, while the
 * custom filter and the Kotlin metadata are passed in and may be null.
 */
package io.velradex.onpremise.agents.instrument.filters;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.types.SourceLanguage;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.commons.instrument.visitors.KotlinMetadataExtractor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.instrument.filters.custom.AggregatedGroupRules;
import io.velradex.onpremise.agents.instrument.filters.custom.CustomMethodExcludeRules;
import io.velradex.onpremise.agents.instrument.filters.custom.CustomRulesFilter;

import java.util.List;

public class MethodSignatureExcludeFilter implements MethodSignatureFilter {
    private static final Logger LOG = LogFactory.getLogger(MethodSignatureExcludeFilter.class);
    /**
     * These filters hold no state, so one shared instance of each serves every exclude filter.
     */
    private static final KotlinMethodClassifier.KotlinJvmStaticFunctionFilter KOTLIN_JVM_STATIC_FUNCTION_FILTER = new KotlinMethodClassifier.KotlinJvmStaticFunctionFilter();
    private static final KotlinMethodClassifier.LinesNotNumberedFilter LINES_NOT_NUMBERED_FILTER = new KotlinMethodClassifier.LinesNotNumberedFilter();

    /**
     * Metadata of the inspected class, passed to a new KotlinInvokeFilter on each invoke check.
     * When it is null, that check never matches.
     */
    private KotlinMetadataExtractor.KotlinMetadata kotlinMetadata;
    private ConfigurationMethodFilter configFilter;
    private SourceLanguage sourceLanguage;
    private CustomExcludeMethodFilter customExcludeMethodFilter;

    public MethodSignatureExcludeFilter(SourceLanguage sourceLanguage,
                                        ClassSignatureFactory.SignatureConfiguration signatureConfiguration,
                                        CustomExcludeMethodFilter customExcludeMethodFilter,
                                        KotlinMetadataExtractor.KotlinMetadata kotlinMetadata) {
        // configFilter is always created here, so match calls it without a null check. Its
        // constructor reads the configuration immediately, so a null configuration throws at this
        // point.
        this.configFilter = new ConfigurationMethodFilter(signatureConfiguration);
        this.customExcludeMethodFilter = customExcludeMethodFilter;
        this.sourceLanguage = sourceLanguage;
        this.kotlinMetadata = kotlinMetadata;
    }

    @Override
    public boolean match(MethodSignature signature) {
        // The result is true if any applicable filter matches. The configuration filter runs last
        // and only for methods not already excluded, so its debug lines appear just for those
        // methods.
        if (isKotlinClass() && matchKotlinMethodExcludeFilter(signature))
            return true;
        if (customExcludeMethodFilter != null && customExcludeMethodFilter.match(signature))
            return true;
        if (isScalaClass() && matchScalaMethodExcludeFilter(signature))
            return true;
        return configFilter.match(signature);
    }

    private boolean matchKotlinMethodExcludeFilter(MethodSignature mSig) {
        // A Kotlin method is excluded if it is a JvmStatic function outside a companion, or a
        // synthetic-class invoke that has no line number.
        return KOTLIN_JVM_STATIC_FUNCTION_FILTER.match(mSig) || isKotlinTechnicalInvoke(mSig);
    }

    private boolean isKotlinTechnicalInvoke(MethodSignature mSig) {
        // Both conditions must hold, so a synthetic invoke or invokeSuspend that has a start line
        // is kept.
        return new KotlinMethodClassifier.KotlinInvokeFilter(kotlinMetadata).match(mSig) && LINES_NOT_NUMBERED_FILTER.match(mSig);
    }

    private boolean isKotlinClass() {
        return SourceLanguage.KOTLIN == sourceLanguage;
    }

    private boolean isScalaClass() {
        return SourceLanguage.SCALA == sourceLanguage;
    }

    /**
     * Both conditions must hold, so a forwarder that has a line number is not excluded by this
     * rule.
     */
    private boolean matchScalaMethodExcludeFilter(MethodSignature mSig) {
        // forwarder methods have no source-line info
        return mSig.isScalaForwarder() && LINES_NOT_NUMBERED_FILTER.match(mSig);
    }

    /**
     * Applies the SignatureConfiguration flags in order and returns true at the first rule that
     * excludes the method, logging at debug level which rule fired.
     */
    public static class ConfigurationMethodFilter implements MethodSignatureFilter {
        private ClassSignatureFactory.SignatureConfiguration configuration;
        private AnnotationExcludedMethodClassifier annotationExcludedMethodClassifier;

        public ConfigurationMethodFilter(ClassSignatureFactory.SignatureConfiguration configuration) {
            this.configuration = configuration;
            // The annotation classifier is created only when an exclusion list is configured.
            // Otherwise it stays null and the annotation step in match is skipped.
            if (StringUtils.isNotEmpty(configuration.getMethodAnnotationsExcluded()))
                annotationExcludedMethodClassifier = new AnnotationExcludedMethodClassifier(configuration.getMethodAnnotationsExcluded());
        }

        @Override
        public boolean match(MethodSignature mSig) {
            if (!configuration.isWithConstructors() && mSig.isConstructor()) {
                LOG.debug("filtering constructor '{}.{}'", mSig.getClassName(), mSig.getName());
                return true;
            }
            if (!configuration.isWithGettersSetters() && mSig.isGetterOrSetter()) {
                LOG.debug("filtering getter/setter '{}.{}'", mSig.getClassName(), mSig.getName());
                return true;
            }
            // Here both a null start line and -1 count as missing, unlike LinesNotNumberedFilter,
            // which accepts only null.
            if (configuration.isIgnoreMethodsWithoutLineNumbers() && (null == mSig.getStartLineNumber() || mSig.getStartLineNumber() == -1)) {
                LOG.debug("filtering method without line numbers '{}.{}'", mSig.getClassName(), mSig.getName());
                return true;
            }
            if (annotationExcludedMethodClassifier != null && annotationExcludedMethodClassifier.match(mSig)) {
                LOG.debug("filtering method excluded by annotation '{}.{}'", mSig.getClassName(), mSig.getName());
                return true;
            }
            if (configuration.isIgnoreAutoGeneratedCode() && mSig.isAutoGenerated()) {
                LOG.debug("filtering auto-generated method '{}.{}'", mSig.getClassName(), mSig.getName());
                return true;
            }
            return false;
        }
    }

    /**
     * Adapts a CustomRulesFilter built from the supplied CustomMethodExcludeRules to the
     * MethodSignatureFilter contract.
     */
    public static class CustomExcludeMethodFilter implements MethodSignatureFilter {
        private CustomRulesFilter customRulesFilter;

        public CustomExcludeMethodFilter(CustomMethodExcludeRules customerRules) {
            this.customRulesFilter = new CustomRulesFilter(customerRules);
        }

        @Override
        public boolean match(MethodSignature mSig) {
            // The lookup uses the owning class name together with the display name built for build
            // mapping, not the raw method name.
            return customRulesFilter.isExcludedMethod(mSig.getClassName(), MethodNamingHelper.buildDisplayNameForBuildMapping(mSig));
        }
        /**
         * isEmpty and getAggregatedRules delegate to the wrapped rules filter, and match does not
         * use them.
         */
        public boolean isEmpty() {
            return customRulesFilter.isEmpty();
        }

        public List<AggregatedGroupRules> getAggregatedRules() {
            return customRulesFilter.getAggregatedGroupRules();
        }
    }

}
