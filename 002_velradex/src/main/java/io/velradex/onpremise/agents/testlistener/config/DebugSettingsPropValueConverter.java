/*
 * Renders a DebugSettings object as a string of name/value attributes by extending
 * TypePropertyConverter and supplying the attribute list in convertAttrs. The four attributes are
 * appended in a fixed order, each through toStringAttr with the getter's current value.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;

class DebugSettingsPropValueConverter extends TypePropertyConverter<ConfigurationData.DebugSettings> {

  public DebugSettingsPropValueConverter(String name, ConfigurationData.DebugSettings value) {
    super(name, value);
  }

  @Override
  protected String convertAttrs() {
    StringBuilder builder = new StringBuilder();
    builder.append(toStringAttr("showBytecodeAfterInstrumentation", getValue().getShowBytecodeAfterInstrumentation()));
    builder.append(toStringAttr("showBytecodeBeforeInstrumentation", getValue().getShowBytecodeBeforeInstrumentation()));
    builder.append(toStringAttr("includedClassesLoadingStackTrace", getValue().getIncludedClassesLoadingStackTrace()));
    builder.append(toStringAttr("excludedClassMethods", getValue().getExcludedClassMethods()));
    return builder.toString();
  }

}
