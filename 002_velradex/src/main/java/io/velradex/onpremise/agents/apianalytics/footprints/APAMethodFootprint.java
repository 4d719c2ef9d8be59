/*
 * Extends a method footprint, an id with a hit counter, with the HTTP route (path and verb) the
 * method serves. Constructors that take a RouteInfo store a copy of it, so the new footprint does
 * not share that object with the caller or the source footprint. clone keeps the id and a copied
 * route but takes the hit count it is given.
 */
package io.velradex.onpremise.agents.apianalytics.footprints;

import io.velradex.onpremise.agents.commons.footprints.MethFootprint;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
public class APAMethodFootprint extends MethFootprint {

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class RouteInfo {
        String path;
        String httpVerb;

        /**
         * Field-by-field copy; a null argument throws NullPointerException.
         */
        public RouteInfo(RouteInfo other) {
            this.path = other.path;
            this.httpVerb = other.httpVerb;
        }

        @Override
        public String toString() {
            return String.format("routeInfo(path='%s', httpVerb='%s')", path, httpVerb);
        }
    }

    private RouteInfo routeInfo;

    public APAMethodFootprint() {
        this.routeInfo = new RouteInfo();
    }

    public APAMethodFootprint(String methodId, RouteInfo routeInfo) {
        // A newly discovered method starts with zero hits.
        this(methodId, 0, routeInfo);
    }

    public APAMethodFootprint(APAMethodFootprint other) {
        // The route is copied here and again by the delegated constructor; both copies are
        // independent of other.
        this(other.getMethodId(), other.getHitCounter(), new RouteInfo(other.routeInfo));
    }

    public APAMethodFootprint(String methodId, int hitCounter, RouteInfo routeInfo)
    {
        super(methodId, hitCounter);
        this.routeInfo = new RouteInfo(routeInfo);
    }

    @Override
    public APAMethodFootprint clone(int explicitHitCounter)
    {
        return new APAMethodFootprint(getMethodId(),
                             explicitHitCounter,
                             this.routeInfo);
    }

    @Override
    public String toString()
    {
        return String.format("[%s, %s]", super.toString(), routeInfo);
    }
}
