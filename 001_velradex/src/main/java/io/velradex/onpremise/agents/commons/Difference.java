/*
 * Records one property that differs between two objects: its name, the value in the current object
 * and the value in the compared object.
 */
package io.velradex.onpremise.agents.commons;

public class Difference<T> {
	private String propertyName;
	private T valueInCurrentObject;
	private T valueInObjectToCompare;
	
	/**
	 * Fills all three fields through the setters. Values are stored as given, including null, and
	 * nothing checks that they actually differ.
	 */
	public static <T> Difference<T> create(String propertyName,
	                                            T valueInCurrentObject,
	                                            T valueInObjectToCompare){

		Difference<T> difference = new Difference<>();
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
