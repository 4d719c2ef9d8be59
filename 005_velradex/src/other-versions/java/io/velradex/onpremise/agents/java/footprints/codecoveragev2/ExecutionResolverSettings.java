/*
 * Holds the tunables for background execution resolution: the LRU cache size, how often the
 * resolve timer fires and in what unit, and how long before an execution counts as expired. A
 * nested converter renders the settings as text for the property system.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.lombok.AllArgsConstructor;
import io.velradex.dependencies.lombok.Data;
import io.velradex.dependencies.lombok.NoArgsConstructor;
import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;

import java.util.concurrent.TimeUnit;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExecutionResolverSettings implements Cloneable {

    private int lruCacheCapacity = 1000;
    private int timerInterval = 2;
    /**
     * Thirty minutes expressed as the number 1800. The resolver converts it to milliseconds using
     * timerTimeUnit, so with the default SECONDS it becomes 1,800,000 ms.
     */
    private int expirationDelay = (int) TimeUnit.MINUTES.toSeconds(30);
    private TimeUnit timerTimeUnit = TimeUnit.SECONDS;

    @Override
    public ExecutionResolverSettings clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy, which is enough here because every field is a
        // primitive or an enum constant.
        return (ExecutionResolverSettings) super.clone();
    }

    static public class ExecutionResolverSettingsPropValueConverter extends TypePropertyConverter<ExecutionResolverSettings> {

        public ExecutionResolverSettingsPropValueConverter(String name, ExecutionResolverSettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            builder.append(toStringAttr("lruCacheCapacity", getValue().getLruCacheCapacity()));
            builder.append(toStringAttr("timerInterval", getValue().getTimerInterval()));
            builder.append(toStringAttr("timerTimeUnit", getValue().getTimerTimeUnit()));

            return builder.toString();
        }

    }

}
