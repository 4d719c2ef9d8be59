package io.velradex.onpremise.agents.tia.instrumentation;

import lombok.experimental.UtilityClass;

/**
 * Key value constants used by TIA instrumentation.
 */
@UtilityClass
public class TIAContstants {

  public final String ENABLED = "enabled"; // $NON-NLS-1$

  /**
   * Descriptor of a method with no parameters that returns void.
   */
  public final String TEST_METHOD_DESC = "()V";

  // annotation related constants
  static final String RUN_WITH_ANNOTATION = "RunWith";

}
