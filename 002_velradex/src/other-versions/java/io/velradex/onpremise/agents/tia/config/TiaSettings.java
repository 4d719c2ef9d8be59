/*
 * Holds whether TIA is on and an optional file of excluded tests, plus a converter that renders
 * both values as attributes.
 */
package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

@Data
public class TiaSettings {

  private boolean enabled = false;
  /**
   * An empty path makes the manager fetch excluded tests from the server instead of reading a
   * file.
   */
  private String inputFile = "";

  public static class TiaSettingsPropValueConverter extends TypePropertyConverter<TiaSettings> {

    public TiaSettingsPropValueConverter(String name, TiaSettings value) {
      super(name, value);
    }

    @Override
    protected String convertAttrs() {
      StringBuilder builder = new StringBuilder();
      builder.append(toStringAttr("enabled", getValue().isEnabled()));
      builder.append(toStringAttr("inputFile", getValue().getInputFile()));
      return builder.toString();
    }
  }

}
