/*
 * Loads excluded tests from a local JSON file into an ExcludedTestsDisctionary. readTests parses
 * the file into ExcludedTestsInput and hands its excludedTests list of name and testFramework
 * pairs to the dictionary's addTests.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

public class ExcludedTestsFileReader {
	private static Logger LOG = LogFactory.getLogger(ExcludedTestsFileReader.class);
	
	/**
	 * Returns true only when the file exists, parses to a non-null object and every entry is
	 * added. A missing file returns false with an info log. Any exception, such as a framework
	 * name with no matching TestFramework constant or an absent excludedTests list, is logged and
	 * returns false. Entries added before the failure stay in the dictionary.
	 */
	public static boolean readTests(String fileName, ExcludedTestsDisctionary testsDictionary) {
		boolean isOk = false;
		LOG.info("Reading input from file '{}'", fileName);
		try {
			File inputFile = new File(fileName);
			if(inputFile.exists()) {
				ExcludedTestsInput excludedTests = JsonObjectMapper.toObject(inputFile, ExcludedTestsInput.class);
				if (excludedTests != null) {
					excludedTests.fillTestDictionary(testsDictionary);
					LOG.info("Read excluded tests: {}", testsDictionary.getClassMethodsMap());
					isOk = true;
				}
				else {
					LOG.warn("Failed to read file '{}'", fileName);
				}
			}
			else {
				LOG.info("A file '{}' not exists " , fileName);
			}
		}
		catch (Exception ex) {
			LOG.error("Failed to load file '{}' due to unexpected exception:", fileName, ex);			
		}
		
		return isOk;
	}
	
	@Data
	static class ExcludedTestsInput {
		@JsonProperty
		private List<ExcludedTest> excludedTests;
		
		/**
		 * fill data structure for searching excluded tests from data read from file 
		 */
		public void fillTestDictionary(ExcludedTestsDisctionary testsDictionary) {
			testsDictionary.addTests(excludedTests);
		}
		
	}
	
	@AllArgsConstructor
	@Getter @Setter
	@EqualsAndHashCode
	@NoArgsConstructor
	public static class ExcludedTest {
		private String name;
		private String testFramework;
		
		@Override
		public String toString() {
			return String.format("(name=%s, testFramework=%s)", name, testFramework);
		}
	}

}
