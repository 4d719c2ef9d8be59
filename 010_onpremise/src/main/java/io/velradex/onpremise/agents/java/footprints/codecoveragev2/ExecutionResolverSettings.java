/*
 * Carries the tuning values for ExecutionsResolver: LRU cache capacity, how often its timer fires
 * and an expiration delay in seconds. Instances can be shallow-cloned, and the nested converter
 * renders a subset of the fields as string attributes.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.concurrent.TimeUnit;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExecutionResolverSettings implements Cloneable{
    private int lruCacheCapacity = 1000;
    /**
     * Measured in timerTimeUnit, so the defaults fire every 2 seconds.
     */
    private int timerInterval = 2;
    /**
     * In seconds (the expirationDelaySec property): 30 minutes by default.
     */
    private int expirationDelay = (int) TimeUnit.MINUTES.toSeconds(30);
    private TimeUnit timerTimeUnit = TimeUnit.SECONDS;

    @Override
    public ExecutionResolverSettings clone() throws CloneNotSupportedException {
        return (ExecutionResolverSettings) super.clone();
    }

    public static class ExecutionResolverSettingsPropValueConverter extends TypePropertyConverter<ExecutionResolverSettings> {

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
