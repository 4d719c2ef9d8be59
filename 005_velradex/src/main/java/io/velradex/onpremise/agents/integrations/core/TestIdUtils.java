package io.velradex.onpremise.agents.integrations.core;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.beans.ConstructorProperties;

public class TestIdUtils {

	private static final Logger LOG = LogFactory.getLogger(TestIdUtils.class);
	public static final String NAME_SEPARATOR = ".";
	
	
	static class Replacement{
		char from;
		char to;

		@ConstructorProperties({"from", "to"})
		@Generated
		public Replacement(char from, char to) {
			this.from = from;
			this.to = to;
		}
	}
	
	private static Replacement[] REPLACEMENTS_MAPPING = 
		new Replacement[]{
		new Replacement('.', '_'),
		new Replacement('/', '#')
	};

	/**
	 * The main logic for test id name creation
	 */
	public static String buildTestId(String testScope, String testName){
		if(testScope == null || testName == null){
			return null;
		}
		return testScope + NAME_SEPARATOR + testName;
	}

	/**
	 * Normalizes the parts of the test name, and then builds the final name
	 */
	public static String normalizeAndBuildTestId(String testScope, String testName){
		return buildTestId(normalize(testScope), normalize(testName));
	}

	/**
	 * Normalizes the value
	 */
	public static String normalize(String value){
		if(value == null){
			return value;
		}

		String replacedValue = value;
		for(Replacement replacement : REPLACEMENTS_MAPPING){
			replacedValue = replace(replacedValue, replacement);
		}
		return replacedValue;
	}
    
    private static String replace(String name, Replacement replacement){
    	
    	if(name == null) {
    		return name;
    	}
    	
    	String result = name.replace(replacement.from, replacement.to);
    	if(!result.equals(name)) {
    		LOG.warn("the original value'{}' was replaced by '{}'", name, result);
    	}
    	return result;
    
    
    }

}
