/*
 * Accumulates coverage footprints for one execution into a size-bounded buffer and turns them into
 * a packet to send. Method ids and line ids are each stored once in an index table, and each
 * interval records only the integer indexes of the ids it hit, so the packet carries every id
 * string a single time. addFootprints drains a request's hit lists into the buffer until the size
 * meter reports full, and leaves any unprocessed hits in the request. toExecutionAndPacket then
 * builds the packet from the tables and intervals and clears the buffer so it can be reused.
 */
package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.LineNamingHelper;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsPacket;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a not thread safe implementation of buffer which is intended to store execution footprints data
 * with an approximate max size limit.  It means that max size of one of the particular buffer instance
 * can be a bit more then given (a maximal possible increment of the buffer bytes size is adding elements of a last
 * {@link CodeElementsCollection} collection (lines or methods)).
 *
 */
@Data
public class BufferData {
    private static Logger LOG = LogFactory.getLogger(BufferData.class);

    /**
     * Index tables for method and line ids. The indexes stored in IntervalFootprints point into
     * these tables, so they are valid only until clear().
     */
    private CodeElementsCollection methodsCollection = new CodeElementsCollection();
    private CodeElementsCollection linesCollection   = new CodeElementsCollection();
    private ExecutionDescriptor execution;
    private List<IntervalFootprints> footprints      = new ArrayList<>();
    private BufferDataSizeMeter sizeMeter;

    /**
     * bufferMaxSize is a byte estimate; BufferDataSizeMeter decides how strings and intervals are
     * charged against it.
     */
    public BufferData(int bufferMaxSize) {
        this.sizeMeter = new BufferDataSizeMeter(bufferMaxSize);
    }

    public boolean isBufferFull() {
        return sizeMeter.exceedsMax();
    }

    public boolean isEmpty() {
        return methodsCollection.isEmpty() && linesCollection.isEmpty() && footprints.isEmpty();
    }

    /**
     * Flags only the intervals held now; intervals added later keep the flag from their own
     * request.
     */
    public void convertToFinalFootprints() {
        // we have final footprints on interval level.
        for (IntervalFootprints ftp : footprints) {
            ftp.setFinalFootprints(true);
        }
    }


    public boolean addFootprints(AddFootprintsRequest request) {
        // Each request overwrites the execution, so the buffer holds a single descriptor: the last
        // one given.
        setExecution(request.getExecution());

        IntervalFootprints intervalFootprints =
                new IntervalFootprints(request.getCollectInterval(), request.getTestId(),
                        request.isInitFootprints(), request.isFinalFootprints());

        // Lines are collected only when all method hits fit. On false, the remaining hits stay in
        // the request lists, so the caller can pass the same request again to an emptied buffer.
        boolean allHitsDone = collectMethodsHits(intervalFootprints, request.getMethodsHits());
        if (allHitsDone) {
            allHitsDone = collectLinesHits(intervalFootprints, request.getLinesHits());
        }
        // A partly filled interval is still kept, as long as it recorded at least one method or
        // line.
        addIntervalFoorpints(intervalFootprints);
        return allHitsDone;
    }


    /**
     * Dereferences execution, so at least one addFootprints is needed since the last clear.
     */
    public FootprintsSendDispatcher.ExecutionAndPacket toExecutionAndPacket() {
        FootprintsPacket packet = new FootprintsPacket();
        packet.getMethods().addAll(methodsCollection.getElements());
        packet.getLines().addAll(linesCollection.getElements());
        List<FootprintsPacket.HitData> hits = new ArrayList<>();

        for (IntervalFootprints intervalFootprints : footprints) {
            hits.add(intervalFootprints.toHitData());
        }

        FootprintsPacket.ExecutionHits executionHits = new FootprintsPacket.ExecutionHits(execution.getExecutionId(), hits);
        packet.addExecutionHits(executionHits);

        FootprintsSendDispatcher.ExecutionAndPacket executionPacket = new FootprintsSendDispatcher.ExecutionAndPacket(execution, packet);
        // Logged before clear(), because the log call serializes this buffer's current content.
        LOG.debug("BufferData converted to ExecutionAndPacket:\nbuffer data: {},\nconverted to: {}",
                this, executionPacket);
        // clear() empties only the outer footprints list, not the per-interval index lists handed
        // to HitData, so the packet keeps its hits.
        clear();
        return executionPacket;
    }

    protected boolean collectMethodsHits(IntervalFootprints intervalFootprints, List<MethodData> methodsHits) {
        int hitsSize = methodsHits.size();

        // Walks backwards so each processed entry can be removed from the caller's list by index
        // without shifting the entries not yet visited.
        for (int i = hitsSize-1; i >= 0; i--) {
            int methodIndex = addMethodElement(methodsHits.get(i).getUniqueId());
            intervalFootprints.addMethod(methodIndex);
            methodsHits.remove(i);
            // The check runs after each id, so the buffer can pass the max by one id. Example: max
            // 100, 20-char ids cost 40 bytes each; after the third id the total is 120, and if
            // hits remain the method returns false. If the last hit is the one that tips it over,
            // the list is empty and true is returned.
            if (sizeMeter.exceedsMax() && !methodsHits.isEmpty()) {
                return false; // meaning that we haven't completed methodsHits processing.
            }
        }
        return true;
    }

    protected boolean collectLinesHits(IntervalFootprints intervalFootprints, List<FileLinesHits> linesHits) {
        int hitsSize = linesHits.size();

        for (int i = hitsSize-1; i >= 0; i--) {
            FileLinesHits fileLineHits = linesHits.get(i);

            // All lines of one file are added before the size is checked, so one file's lines are
            // the largest possible overshoot.
            for (Integer lineNumber : fileLineHits.getLineNumbers()) {
                String lineUniqueId = new LineNamingHelper().createUniqueId(fileLineHits.getFileName(), lineNumber);
                int lineIndex = addLineElement(lineUniqueId);
                intervalFootprints.addLine(lineIndex);
            }

            linesHits.remove(i);
            if (sizeMeter.exceedsMax() && !linesHits.isEmpty()) {
                return false; // meaning that we haven't completed linesHits processing.
            }
        }
        return true;
    }


    /**
     * The size is charged on every call, also when the id is already in the table and its existing
     * index is returned.
     */
    protected int addMethodElement(String methodElement) {
        sizeMeter.increaseBy(methodElement);
        return methodsCollection.addElement(methodElement);
    }

    protected int addLineElement(String lineElement) {
        sizeMeter.increaseBy(lineElement);
        return linesCollection.addElement(lineElement);
    }

    /**
     * Only the interval and test name are charged; the interval's index lists add nothing to the
     * size.
     */
    protected void addIntervalFoorpints(IntervalFootprints intervalFootprints) {
        if (!intervalFootprints.isEmpty()) {
            footprints.add(intervalFootprints);
            sizeMeter.increaseBy(intervalFootprints);
        }
    }

    /**
     * Resets the meter and drops the execution, so the next addFootprints starts from zero bytes
     * and sets a new execution.
     */
    protected void clear() {
        methodsCollection.clear();
        linesCollection.clear();
        footprints.clear();
        sizeMeter.reset();
        execution = null;
    }

    @Override
    public String toString() {
        return JsonObjectMapper.toJson(this);
    }

    @Data
    @NoArgsConstructor
    public static class CodeElementsCollection {
        /**
         * Always equals elements.size(), so an element's index is its position in elements.
         */
        private int lastElementIndex = 0;
        private List<String> elements = new ArrayList<>();
        private Map<String, Integer> elementsLookup = new HashMap<>();

        public void clear() {
            elements.clear();
            elementsLookup.clear();
            lastElementIndex = 0;
        }

        public boolean isEmpty() {
            return elements.isEmpty();
        }

        /**
         * @return element index
         */
        public int addElement(String element) {
            // Example: adding "a", "b", "a" returns 0, 1, 0 and leaves elements as [a, b].
            if (!elementsLookup.containsKey(element)) {
                int currentIndex = lastElementIndex;
                elements.add(element);
                lastElementIndex++;
                elementsLookup.put(element, currentIndex);
                return currentIndex;
            } else {
                return elementsLookup.get(element);
            }
        }

        @Override
        public String toString() {
            return JsonObjectMapper.toJson(this);
        }
    }

    @Data
    public static class IntervalFootprints {
        private Interval interval;
        private String testName;
        private boolean initFootprints;
        private boolean finalFootprints;
        /**
         * Indexes into the buffer's method and line tables. The same index can appear more than
         * once, since addMethod and addLine append without checking.
         */
        private List<Integer> methods = new ArrayList<>();
        private List<Integer> lines = new ArrayList<>();

        public IntervalFootprints(Interval interval) {
           this(interval, null, false, false);
        }

        public IntervalFootprints(Interval interval, String testName, boolean initFootprints, boolean finalFootprints) {
            this.interval = interval;
            this.testName = testName;
            this.initFootprints = initFootprints;
            this.finalFootprints = finalFootprints;
        }

        public boolean isEmpty() {
            return methods.isEmpty() && lines.isEmpty();
        }

        public void addMethod(int methodIndex)  {
            methods.add(methodIndex);
        }

        public void addLine(int lineIndex) {
            lines.add(lineIndex);
        }

        /**
         * interval must be non-null here. The index lists are passed as they are, not copied.
         */
        public FootprintsPacket.HitData toHitData() {
            FootprintsPacket.HitData hitData = new FootprintsPacket.HitData();
            hitData.setStart(interval.getStartUtcSec());
            hitData.setEnd(interval.getEndUtcSec());
            hitData.setTestName(this.testName);
            hitData.setInitFootprints(this.initFootprints);
            hitData.setFinalFootprints(this.finalFootprints);
            hitData.setMethods(methods);
            hitData.setLines(lines);
            return hitData;
        }

        @Override
        public String toString() {
            return JsonObjectMapper.toJson(this);
        }
    }

}
