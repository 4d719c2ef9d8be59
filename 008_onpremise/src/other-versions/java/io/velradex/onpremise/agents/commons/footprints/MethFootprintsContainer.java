package io.velradex.onpremise.agents.commons.footprints;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.logback.LogbackToStringFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class MethFootprintsContainer<T extends MethFootprint>
{
    private static Logger LOG = LogFactory.getLogger(MethFootprintsContainer.class);

    private int[] methodHitsArray;
    private T[] methodFootprintArray;

    private int totalRegisteredMethods = 0;
    private int availableMethodSlots = METHOD_HITS_INITIAL_SIZE;

    public final static int METHOD_HITS_INITIAL_SIZE = 1024 * 100;
    public final static int GROW_FACTOR = 2;

    public MethFootprintsContainer()
    {
        methodHitsArray = new int[availableMethodSlots];
        methodFootprintArray = allocateFootprintsArray(availableMethodSlots);
    }

    protected abstract T[] allocateFootprintsArray(int capacity);


    public synchronized List<T> flushFootprints()
    {
        List<T> footprints = new ArrayList<>();
        for (int index = 0; index <= totalRegisteredMethods; index++)
        {
            int hitCounter = methodHitsArray[index];
            methodHitsArray[index] = 0;
            if (hitCounter > 0)
            {
                T methodFootrpint = methodFootprintArray[index].clone(hitCounter);
                footprints.add(methodFootrpint);
            }
        }

        LOG.debug("Footprints with hits: {}", LogbackToStringFormatter.toString(Level.DEBUG, footprints));

        return footprints;
    }

    public synchronized int addMethod(T methodFootprint)
    {
        incTotalRegisteredMethods();

        resizeIfFull();

        int methodIndex = totalRegisteredMethods - 1; //1 base index to 0 based index.
        methodHitsArray[methodIndex] = methodFootprint.getHitCounter();
        methodFootprintArray[methodIndex] = methodFootprint;

        return methodIndex;
    }


    public void reportMethodHit(int methodIndex)
    {
        methodHitsArray[methodIndex] = methodHitsArray[methodIndex] + 1;
        LOG.debug("reportedMethodHit for methodIndex={}: updated hitCounter={},", methodIndex, methodHitsArray[methodIndex]);
    }

    private void resizeIfFull()
    {
        if(totalRegisteredMethods == availableMethodSlots)
        {
            int newSize = availableMethodSlots * GROW_FACTOR;
            int[] newMethodHitsArray = new int[newSize];
            System.arraycopy(methodHitsArray, 0, newMethodHitsArray, 0, availableMethodSlots);

            T[] newMethodDataArray = allocateFootprintsArray(newSize);
            System.arraycopy(methodFootprintArray, 0, newMethodDataArray, 0, availableMethodSlots);

            methodHitsArray = newMethodHitsArray;
            methodFootprintArray = newMethodDataArray;

            availableMethodSlots = newSize;
        }
    }

    //.................................................
    // private methods
    //.................................................

    private void incTotalRegisteredMethods()
    {
        totalRegisteredMethods++;
    }

    //.................................................
    // To String
    //.................................................

    @Override
    public String toString()
    {
        return String.format("PLFootprintsContainer:%n" +
                        "\ttotalRegisteredMethods=%s, %n" +
                        "\tavailableMethodSlots=%s, %n" +
                        "\tmethodHits/footprints:%n%s",
                totalRegisteredMethods, availableMethodSlots, toStringArrays());
    }

    private String toStringArrays()
    {
        StringBuilder buf = new StringBuilder();
        if (totalRegisteredMethods == 0)
        {
            buf.append("empty");
        }
        else
        {
            for (int i = 0; i < totalRegisteredMethods; i++)
            {
                buf.append(String.format("\t[%4s]: hits(%s), footprint(%s)",
                        i, methodHitsArray[i], methodFootprintArray[i]));

                if (i < totalRegisteredMethods - 1)
                {
                    buf.append("\n");
                }
            }
        }

        return buf.toString();
    }


    //.................................................
    // Getters
    //.................................................

    @Generated
    public int[] getMethodHitsArray()
    {
        return methodHitsArray;
    }

    @Generated
    public T[] getMethodFootprintArray()
    {
        return methodFootprintArray;
    }

    @Generated
    public int getTotalRegisteredMethods()
    {
        return totalRegisteredMethods;
    }
}
