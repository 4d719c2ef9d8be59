/*
 * Lists the line numbers recorded for one file name, plus a unique id.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

import java.util.ArrayList;

public class LineFootprints {

	private String fileName;
	/**
	 * Not set by the constructor, so it is null until setUniqueId is called.
	 */
	private String uniqueId;
	/**
	 * The list passed in is stored as given, so later changes the caller makes to it show here
	 * too.
	 */
	private ArrayList<Integer> lineNumbers;
	
	
	public LineFootprints(String fileName, ArrayList<Integer> lineNumbers) {
		super();
		this.fileName = fileName;
		this.lineNumbers = lineNumbers;
	}
	public String getFileName() {
		return fileName;
	}
	public ArrayList<Integer> getLineNumbers() {
		return lineNumbers;
	}

	public void setLineNumbers(ArrayList<Integer> lineNumbers) {
		this.lineNumbers = lineNumbers;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
