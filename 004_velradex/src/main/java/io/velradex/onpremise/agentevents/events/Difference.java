/*
 * Records one mismatched property as its name plus the value on each side, with the current
 * object's value first.
 */
package io.velradex.onpremise.agentevents.events;

public class Difference<T> {
    private String propertyName;
    private T valueInCurrentObject;
    private T valueInObjectToCompare;

    /**
     * Factory used by the compare methods; for example create("Duration", "120", "150") records
     * that this event lasted 120 and the other 150. It does not check that the two values actually
     * differ.
     */
    public static <T> Difference<T> create(String propertyName, T valueInCurrentObject, T valueInObjectToCompare) {
        Difference<T> difference = new Difference<T>();
        difference.setPropertyName(propertyName);
        difference.setValueInCurrentObject(valueInCurrentObject);
        difference.setValueInObjectToCompare(valueInObjectToCompare);

        return difference;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public T getValueInCurrentObject() {
        return valueInCurrentObject;
    }

    public void setValueInCurrentObject(T valueInCurrentObject) {
        this.valueInCurrentObject = valueInCurrentObject;
    }

    public T getValueInObjectToCompare() {
        return valueInObjectToCompare;
    }

    public void setValueInObjectToCompare(T valueInObjectToCompare) {
        this.valueInObjectToCompare = valueInObjectToCompare;
    }
}
