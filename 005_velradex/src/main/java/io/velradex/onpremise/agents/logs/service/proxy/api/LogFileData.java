/*
 * Carries the lines of one log file together with its absolute path, a position number and a total
 * file count; equality also compares the content held by LogData.
 */
package io.velradex.onpremise.agents.logs.service.proxy.api;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * This class contains the content of the entire log file
 *
 */
@EqualsAndHashCode(callSuper = true)
public class LogFileData extends LogData 
{
	@Getter
	@Setter
	private int totalFiles;
	
	@Getter
	@Setter
	private int position;
	
	@Getter
	@Setter
	private String absolutePath;
	
	public LogFileData(int totalFiles, int position, String absolutePath, List<String> content) {
		super(content);
		this.totalFiles = totalFiles;
		this.position = position;
		this.absolutePath = absolutePath;
	}

	@Override
	public String toString() {
		// Prints only the number of content lines, not the lines themselves.
		return String.format("LogFileData [totalFiles=%s, position=%s, absolutePath=%s, content lines=%s]", totalFiles, position, absolutePath, getContent().size());
	}
}
