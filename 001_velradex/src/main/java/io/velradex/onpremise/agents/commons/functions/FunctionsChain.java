package io.velradex.onpremise.agents.commons.functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines handlers into one that calls each in the order they were added; remove takes one out.
 * A null handler stands for "no handler".
 */
public class FunctionsChain {

    private FunctionsChain() {
    }

    /**
     * Chains are flattened: the handlers of current are copied, so nesting never grows and current
     * is not changed. combine(null, h) returns h itself; combine(a, b) runs a, then b.
     */
    public static Procedure combine(Procedure current, Procedure handler) {
        List<Procedure> handlers = new ArrayList<>(ProcedureChain.of(current));
        handlers.addAll(ProcedureChain.of(handler));
        return ProcedureChain.from(handlers);
    }

    public static Procedure remove(Procedure current, Procedure handler) {
        List<Procedure> handlers = new ArrayList<>(ProcedureChain.of(current));
        // List.remove takes out only the first equal handler. A handler added twice needs two
        // removes, and an unknown one changes nothing. Removing the last handler gives null.
        handlers.remove(handler);
        return ProcedureChain.from(handlers);
    }

    public static <T> SingleProcedure<T> combine(SingleProcedure<T> current, SingleProcedure<T> handler) {
        List<SingleProcedure<T>> handlers = new ArrayList<>(SingleProcedureChain.of(current));
        handlers.addAll(SingleProcedureChain.of(handler));
        return SingleProcedureChain.from(handlers);
    }

    public static <T> SingleProcedure<T> remove(SingleProcedure<T> current, SingleProcedure<T> handler) {
        List<SingleProcedure<T>> handlers = new ArrayList<>(SingleProcedureChain.of(current));
        handlers.remove(handler);
        return SingleProcedureChain.from(handlers);
    }

    private static class ProcedureChain extends Procedure {
        private final List<Procedure> handlers;

        private ProcedureChain(List<Procedure> handlers) {
            this.handlers = handlers;
        }

        static List<Procedure> of(Procedure procedure) {
            List<Procedure> list = new ArrayList<>();
            // A chain gives its handlers, a single handler gives itself, and null gives nothing.
            if (procedure instanceof ProcedureChain) {
                list.addAll(((ProcedureChain) procedure).handlers);
            } else if (procedure != null) {
                list.add(procedure);
            }
            return list;
        }

        static Procedure from(List<Procedure> handlers) {
            if (handlers.isEmpty()) {
                // An empty list gives null, the "no handler" value, so callers must check for null
                // before execute.
                return null;
            }
            // A single handler is returned as itself, not wrapped. Removing one of two handlers
            // gives back the other unchanged.
            return handlers.size() == 1 ? handlers.get(0) : new ProcedureChain(handlers);
        }

        @Override
        public void execute() {
            // A handler that throws stops the handlers after it.
            for (Procedure handler : handlers) {
                handler.execute();
            }
        }
    }

    private static class SingleProcedureChain<T> implements SingleProcedure<T> {
        private final List<SingleProcedure<T>> handlers;

        private SingleProcedureChain(List<SingleProcedure<T>> handlers) {
            this.handlers = handlers;
        }

        static <T> List<SingleProcedure<T>> of(SingleProcedure<T> procedure) {
            List<SingleProcedure<T>> list = new ArrayList<>();
            if (procedure instanceof SingleProcedureChain) {
                // This cast is unchecked because T is erased. The handlers came from a chain of
                // the same element type.
                list.addAll(((SingleProcedureChain<T>) procedure).handlers);
            } else if (procedure != null) {
                list.add(procedure);
            }
            return list;
        }

        static <T> SingleProcedure<T> from(List<SingleProcedure<T>> handlers) {
            if (handlers.isEmpty()) {
                return null;
            }
            return handlers.size() == 1 ? handlers.get(0) : new SingleProcedureChain<>(handlers);
        }

        @Override
        public void execute(T arg) {
            for (SingleProcedure<T> handler : handlers) {
                handler.execute(arg);
            }
        }
    }
}
