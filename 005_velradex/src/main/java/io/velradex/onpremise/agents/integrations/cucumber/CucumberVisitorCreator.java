/*
 * Builds one shared table, keyed by JVM internal class name, that ties target Cucumber and Gherkin
 * methods (name plus descriptor) to a CucumberCase and to a static method on
 * CucumberWeavingHelper. The table covers several Cucumber generations: the cucumber/runtime and
 * gherkin classes, the cucumber/api event and filter classes, and the io/cucumber classes.
 * createMethodVisitor looks up each visited method in that table. For a match it returns a
 * CucumberMethodVisitor holding the same table, which looks up the mapping again to decide what to
 * weave. All class names are in slash form and all descriptors are in JVM format, so entries must
 * be written that way to match.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMappingVisitorCreator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CucumberVisitorCreator extends InstrumentMappingVisitorCreator<CucumberCase> {

   private static Logger LOG = LogFactory.getLogger(CucumberVisitorCreator.class);

   /**
    * This is the JVM's internal method name for constructors, used as the method name of every
    * ctor mapping.
    */
   public static final String CTOR = "<init>";

   public static final String CUCUMBER_FEATURE_CLASS_V1      = "cucumber/runtime/model/CucumberFeature";
   public static final String CUCUMBER_FEATURE_CTOR_DESC_V1  = "(Lgherkin/formatter/model/Feature;Ljava/lang/String;)V";

   public static final String SCENARIO_CLASS_V1                     = "gherkin/formatter/model/Scenario";
   public static final String SCENARIO_OUTLINE_CLASS_V1             = "gherkin/formatter/model/ScenarioOutline";
   /**
    * Scenario and ScenarioOutline share this seven-parameter constructor, so both map to the same
    * weaving method.
    */
   public static final String SCENARIO_AND_OUTLINE_CTOR_DESC_V1    = "(Ljava/util/List;Ljava/util/List;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Integer;Ljava/lang/String;)V";


   public static final String CUCUMBER_SCENARIO_CLASS_V1     = "cucumber/runtime/model/CucumberScenario";
   public static final String RUN_METHOD_V1                  = "run";
   /**
    * The three parameters take local slots 1 to 3, so the Runtime is slot 3, which the
    * end-of-scenario hook loads.
    */
   public static final String RUN_DESC_V1                    = "(Lgherkin/formatter/Formatter;Lgherkin/formatter/Reporter;Lcucumber/runtime/Runtime;)V";

   public static final String TAG_FILTER_CLASS_V1     = "gherkin/formatter/TagFilter";
   public static final String EVALUATE_METHOD_V1      = "evaluate";
   public static final String EVALUATE_METHOD_DESC_V1 = "(Ljava/util/List;Ljava/util/List;Ljava/util/List;)Z";

   public static final String RUNTIME_CLASS_V23             = "cucumber/runtime/Runtime";
   public static final String MATCH_FILTERS_METHOD_V23      = "matchesFilters";
   public static final String MATCH_FILTERS_DESC_V23        = "(Lgherkin/events/PickleEvent;)Z";

   public static final String TEST_CASE_STARTED_CLASS_V234       = "cucumber/api/event/TestCaseStarted";
   public static final String TEST_CASE_STARTED_CTOR_DESC_V23   = "(Ljava/lang/Long;Lcucumber/api/TestCase;)V";
   /**
    * This differs from the V23 form only by an extra long (J) parameter; both forms are registered
    * so either constructor matches.
    */
   public static final String TEST_CASE_STARTED_CTOR_DESC_V4    = "(Ljava/lang/Long;JLcucumber/api/TestCase;)V";
   public static final String TEST_CASE_FINISHED_CLASS_V234      = "cucumber/api/event/TestCaseFinished";
   public static final String TEST_CASE_FINISHED_CTOR_DESC_V23   = "(Ljava/lang/Long;Lcucumber/api/TestCase;Lcucumber/api/Result;)V";
   public static final String TEST_CASE_FINISHED_CTOR_DESC_V4    = "(Ljava/lang/Long;JLcucumber/api/TestCase;Lcucumber/api/Result;)V";

   public static final String FILTERS_CLASS_V4               = "cucumber/runtime/filter/Filters";
   public static final String MATCH_FILTERS_METHOD_V4        = "matchesFilters";
   public static final String MATCH_FILTERS_DESC_V4          = "(Lgherkin/events/PickleEvent;)Z";

   public static final String TEST_CASE_STARTED_CLASS_V56     = "io/cucumber/plugin/event/TestCaseStarted";
   public static final String TEST_CASE_STARTED_CTOR_DESC_V56 = "(Ljava/time/Instant;Lio/cucumber/plugin/event/TestCase;)V";

   public static final String TEST_CASE_FINISHED_CLASS_V56     = "io/cucumber/plugin/event/TestCaseFinished";
   public static final String TEST_CASE_FINISHED_CTOR_DESC_V56 = "(Ljava/time/Instant;Lio/cucumber/plugin/event/TestCase;Lio/cucumber/plugin/event/Result;)V";

   public static final String FILTERS_CLASS_V56     = "io/cucumber/core/filter/Filters";
   public static final String TEST_METHOD_V56       = "test";
   public static final String TEST_DESC_V56         = "(Lio/cucumber/core/gherkin/Pickle;)Z";

   /**
    * This is the slash-form name of the helper class that every woven static call targets.
    */
   public static final String CUCUMBER_WEAVING_HELPER_CLASS = Type.getInternalName(CucumberWeavingHelper.class);

   public static final String HANDLE_CREATED_FEATURE_METHOD_V1   = "handleCreatedFeature_V1";
   public static final String HANDLE_CREATED_FEATURE_DESC        = "(Ljava/lang/Object;)V";

   public static final String HANDLE_CREATED_SCEANRIO_METHOD_V1  = "handleCreatedScenarioOrOutline_V1";
   public static final String HANDLE_CREATED_SCEANRIO_DESC       = "(Ljava/lang/Object;)V";

   public static final String NOTIFY_SCENARIO_START_METHOD_V1 = "notifyScenarioStart_V1";
   /**
    * The boolean result drives the IFEQ in the entry hook: true returns from run before the
    * scenario executes.
    */
   public static final String NOTIFY_SCENARIO_START_DESC_V1    = "(Ljava/lang/Object;)Z";

   public static final String NOTIFY_SCENARIO_START_METHOD_V2 = "notifyScenarioStart_V2";
   public static final String NOTIFY_SCENARIO_START_DESC_V2    = "(Ljava/lang/Object;)V";

   public static final String NOTIFY_SCENARIO_START_METHOD_V56 = "notifyScenarioStart_V56";

   public static final String NOTIFY_SCENARIO_END_METHOD_V1   = "notifyScenarioEnd_V1";
   /**
    * The two Objects are the running scenario (this) and its Runtime argument.
    */
   public static final String NOTIFY_SCENARIO_END_DESC_V1     = "(Ljava/lang/Object;Ljava/lang/Object;)V";

   public static final String NOTIFY_SCENARIO_END_METHOD_V2   = "notifyScenarioEnd_V2";
   public static final String NOTIFY_SCENARIO_END_DESC_V2     = "(Ljava/lang/Object;)V";

   public static final String NOTIFY_SCENARIO_END_METHOD_V56 = "notifyScenarioEnd_V56";

   public static final String HANDLE_SKIP_TEST_METHOD_V2    = "handleSkipTest_V2";
   /**
    * The first parameter is the filter's original boolean result, and the returned boolean
    * replaces it; the v5+ skip method reuses this descriptor.
    */
   public static final String HANDLE_SKIP_TEST_DESC_V2      = "(ZLjava/lang/Object;)Z";

   public static final String HANDLE_SKIP_TEST_METHOD_V56   = "handleSkipTest_V56";

   public static final String PICKLE_DESCRIPTOR_V56                  = "io/cucumber/junit/platform/engine/PickleDescriptor";
   public static final String SHOULD_BE_SKIPPED_METHOD_V56           = "shouldBeSkipped";
   public static final String SHOULD_BE_SKIPPED_DESC_V56             = "(Lio/cucumber/junit/platform/engine/CucumberEngineExecutionContext;)Lorg/junit/platform/engine/support/hierarchical/Node$SkipResult;";
   /**
    * This is the nested class Node$SkipResult, used as the CHECKCAST target after the weaving
    * call.
    */
   public static final String SHOULD_BE_SKIPPED_RETURNED_TYPE_DESC_V56 = "org/junit/platform/engine/support/hierarchical/Node$SkipResult";

   public static final String HANDLE_SHOULD_BE_SKIPPED_METHOD_V56   = "handleShouldBeSkipped_V56";
   /**
    * The return type is Object, which is why the visitor casts the result back to SkipResult.
    */
   public static final String HANDLE_SHOULD_BE_SKIPPED_DESC_V56      = "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";

   public static final InstrumentMapping<CucumberCase> CUCUMBER_INSTRUMENT_MAPPING =
         new InstrumentMapping<CucumberCase>(CUCUMBER_WEAVING_HELPER_CLASS) {

      @Override
      protected Map<String, List<InstrumentMapping.MethodMapping<CucumberCase>>> initMapping() {
         // Keys are class internal names, and put replaces any earlier entry, so each class must
         // be registered in a single block whose list holds all its hooks.
         Map<String, List<MethodMapping<CucumberCase>>> instrumentMapping = new HashMap<>();

          //
          // Cucumber v2-v3
          //
         {
            String className = RUNTIME_CLASS_V23;

            // A skipTest case makes the visitor push the PickleEvent argument at exit and pass it,
            // with the boolean result, to handleSkipTest_V2.
            MethodMapping<CucumberCase> matchFiltersMapping_V23 = new MethodMapping<>(CucumberCase.skipTest_V23,
                 new InstrumentedMethodKey(MATCH_FILTERS_METHOD_V23, MATCH_FILTERS_DESC_V23),
                 new WeavingMethodKey(HANDLE_SKIP_TEST_METHOD_V2, HANDLE_SKIP_TEST_DESC_V2));

            instrumentMapping.put(className, Arrays.asList(matchFiltersMapping_V23));
         }

         {
            String className = CUCUMBER_FEATURE_CLASS_V1;

            // A ctor case weaves a call passing this at constructor exit; here that is
            // handleCreatedFeature_V1 with the (Object)V descriptor.
            MethodMapping<CucumberCase> featureCtorMapping = new MethodMapping<>(CucumberCase.ctor,
                     new InstrumentedMethodKey(CTOR, CUCUMBER_FEATURE_CTOR_DESC_V1),
                     new WeavingMethodKey(HANDLE_CREATED_FEATURE_METHOD_V1, HANDLE_CREATED_FEATURE_DESC));

            instrumentMapping.put(className, Arrays.asList(featureCtorMapping));
         }

         {
            String className = SCENARIO_CLASS_V1;

            MethodMapping<CucumberCase> scenarioCtorMapping = new MethodMapping<>(CucumberCase.ctor,
                    new InstrumentedMethodKey(CTOR, SCENARIO_AND_OUTLINE_CTOR_DESC_V1),
                    new WeavingMethodKey(HANDLE_CREATED_SCEANRIO_METHOD_V1, HANDLE_CREATED_SCEANRIO_DESC));

            instrumentMapping.put(className, Arrays.asList(scenarioCtorMapping));
         }

         {
            String className = SCENARIO_OUTLINE_CLASS_V1;

            MethodMapping<CucumberCase> scenarioOutlineCtorMapping = new MethodMapping<>(CucumberCase.ctor,
                    new InstrumentedMethodKey(CTOR, SCENARIO_AND_OUTLINE_CTOR_DESC_V1),
                    new WeavingMethodKey(HANDLE_CREATED_SCEANRIO_METHOD_V1, HANDLE_CREATED_SCEANRIO_DESC));

            instrumentMapping.put(className, Arrays.asList(scenarioOutlineCtorMapping));
         }

         // Scenario listener v1
         {
            String className = CUCUMBER_SCENARIO_CLASS_V1;

            // Both run mappings share one name and descriptor and differ only by case: the start
            // hook is woven on entry, and the end hook is reached on exit through the default
            // branch.
            MethodMapping<CucumberCase> runStartMapping = new MethodMapping<>(CucumberCase.startTest_V1,
                       new InstrumentedMethodKey(RUN_METHOD_V1, RUN_DESC_V1),
                       new WeavingMethodKey(NOTIFY_SCENARIO_START_METHOD_V1, NOTIFY_SCENARIO_START_DESC_V1));

            MethodMapping<CucumberCase> runEndMapping = new MethodMapping<>(CucumberCase.endTest_V1,
               new InstrumentedMethodKey(RUN_METHOD_V1, RUN_DESC_V1),
               new WeavingMethodKey(NOTIFY_SCENARIO_END_METHOD_V1, NOTIFY_SCENARIO_END_DESC_V1));

            instrumentMapping.put(className, Arrays.asList(runStartMapping, runEndMapping));
         }

         // Scenario listener v2
         {
            String className = TEST_CASE_STARTED_CLASS_V234;

            // Both constructor forms feed the same notifyScenarioStart_V2 method, so both versions
            // report the start in the same way.
            MethodMapping<CucumberCase> testStartCtorMapping_V23 = new MethodMapping<>(CucumberCase.ctor,
                          new InstrumentedMethodKey(CTOR, TEST_CASE_STARTED_CTOR_DESC_V23),
                          new WeavingMethodKey(NOTIFY_SCENARIO_START_METHOD_V2, NOTIFY_SCENARIO_START_DESC_V2));

            MethodMapping<CucumberCase> testStartCtorMapping_V4 = new MethodMapping<>(CucumberCase.ctor,
                          new InstrumentedMethodKey(CTOR, TEST_CASE_STARTED_CTOR_DESC_V4),
                          new WeavingMethodKey(NOTIFY_SCENARIO_START_METHOD_V2, NOTIFY_SCENARIO_START_DESC_V2));

            instrumentMapping.put(className, Arrays.asList(testStartCtorMapping_V23, testStartCtorMapping_V4));
         }

         {
            String className = TEST_CASE_FINISHED_CLASS_V234;

            // Both TestCaseFinished constructor forms feed notifyScenarioEnd_V2, just as the start
            // mappings do.
            MethodMapping<CucumberCase> testEndCtorMapping_V23 = new MethodMapping<>(CucumberCase.ctor,
                          new InstrumentedMethodKey(CTOR, TEST_CASE_FINISHED_CTOR_DESC_V23),
                          new WeavingMethodKey(NOTIFY_SCENARIO_END_METHOD_V2, NOTIFY_SCENARIO_END_DESC_V2));

            MethodMapping<CucumberCase> testEndCtorMapping_V4 = new MethodMapping<>(CucumberCase.ctor,
                          new InstrumentedMethodKey(CTOR, TEST_CASE_FINISHED_CTOR_DESC_V4),
                          new WeavingMethodKey(NOTIFY_SCENARIO_END_METHOD_V2, NOTIFY_SCENARIO_END_DESC_V2));

            instrumentMapping.put(className, Arrays.asList(testEndCtorMapping_V23, testEndCtorMapping_V4));
         }

         // Scenario listener for io.cucumber plugin events
         {
            String className = TEST_CASE_STARTED_CLASS_V56;

            // This reuses the (Object)V descriptor of the V2 start hook, with its own V56 weaving
            // method.
            MethodMapping<CucumberCase> testStartCtorMapping_V56 = new MethodMapping<>(CucumberCase.ctor,
                    new InstrumentedMethodKey(CTOR, TEST_CASE_STARTED_CTOR_DESC_V56),
                    new WeavingMethodKey(NOTIFY_SCENARIO_START_METHOD_V56, NOTIFY_SCENARIO_START_DESC_V2));

            instrumentMapping.put(className, Arrays.asList(testStartCtorMapping_V56));
         }

         {
            String className = TEST_CASE_FINISHED_CLASS_V56;

            MethodMapping<CucumberCase> testEndCtorMapping_V56 = new MethodMapping<>(CucumberCase.ctor,
                    new InstrumentedMethodKey(CTOR, TEST_CASE_FINISHED_CTOR_DESC_V56),
                    new WeavingMethodKey(NOTIFY_SCENARIO_END_METHOD_V56, NOTIFY_SCENARIO_END_DESC_V2));

            instrumentMapping.put(className, Arrays.asList(testEndCtorMapping_V56));
         }

         {
            String className = FILTERS_CLASS_V4;

            // The method name and descriptor are the same as for Runtime.matchesFilters, but the
            // class and the case differ; the visitor weaves both the same way.
            MethodMapping<CucumberCase> matchFiltersMapping_V4 = new MethodMapping<>(CucumberCase.skipTest_V4,
                    new InstrumentedMethodKey(MATCH_FILTERS_METHOD_V4, MATCH_FILTERS_DESC_V4),
                    new WeavingMethodKey(HANDLE_SKIP_TEST_METHOD_V2, HANDLE_SKIP_TEST_DESC_V2));

            instrumentMapping.put(className, Arrays.asList(matchFiltersMapping_V4));
         }

         //
         // Cucumber v5+
         //
         {
            String className = FILTERS_CLASS_V56;

            // In v5+ the filter method is named test and takes a Pickle, yet it uses the same
            // boolean-rewriting descriptor.
            MethodMapping<CucumberCase> matchFiltersMapping_V56 = new MethodMapping<>(CucumberCase.skipTest_V5,
                    new InstrumentedMethodKey(TEST_METHOD_V56, TEST_DESC_V56),
                    new WeavingMethodKey(HANDLE_SKIP_TEST_METHOD_V56, HANDLE_SKIP_TEST_DESC_V2));

            instrumentMapping.put(className, Arrays.asList(matchFiltersMapping_V56));
         }

         {
            String className = PICKLE_DESCRIPTOR_V56;

            // The shouldBeSkipped case is guarded against ATHROW in the visitor because its exit
            // hook consumes the returned SkipResult.
            MethodMapping<CucumberCase> shouldBeSkippedMapping_V56 = new MethodMapping<>(CucumberCase.shouldBeSkipped,
                    new InstrumentedMethodKey(SHOULD_BE_SKIPPED_METHOD_V56, SHOULD_BE_SKIPPED_DESC_V56),
                    new WeavingMethodKey(HANDLE_SHOULD_BE_SKIPPED_METHOD_V56, HANDLE_SHOULD_BE_SKIPPED_DESC_V56));

            instrumentMapping.put(className, Arrays.asList(shouldBeSkippedMapping_V56));
         }

         return instrumentMapping;
      }
   };

   public CucumberVisitorCreator()
   {
      // The base class receives the same static table that the visitors use, so lookups here and
      // inside the visitor agree.
      super(CUCUMBER_INSTRUMENT_MAPPING, CUCUMBER_WEAVING_HELPER_CLASS);
   }

   @Override
   public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className)
   {
      // The name is converted with dotToSlash so it matches the slash-form keys; for example,
      // cucumber.runtime.Runtime becomes cucumber/runtime/Runtime.
      if (CUCUMBER_INSTRUMENT_MAPPING.match(ClassVisitorHelper.dotToSlash(className), methodName, descriptor))
      {
         return new CucumberMethodVisitor(access, methodName, descriptor, mv, ClassVisitorHelper.dotToSlash(className), CUCUMBER_INSTRUMENT_MAPPING);
      }

      LOG.debug("No mapping for method '{}.{}', descriptor:'{}'", className, methodName, descriptor);
      // A null result means no instrumenting visitor is supplied for this method.
      return null;
   }
}
