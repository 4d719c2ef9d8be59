/*
 * Pairs one file's log content with its path, its position and the total file count. Lombok
 * generates accessors and an equality check that includes the parent's fields.
 */
package io.velradex.onpremise.agents.logs.service.proxy.api;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LogFileData extends LogData{
	private int totalFiles;
	private int position;
	private String absolutePath;

	public LogFileData(int totalFiles, int position, String absolutePath, List<String> content) {
		super(content);
		this.totalFiles = totalFiles;
		this.position = position;
		this.absolutePath = absolutePath;
	}

	/**
	 * Shows the number of content lines rather than the content itself.
	 */
	@Override
	public String toString() {
		return String.format("LogFileData [totalFiles=%s, position=%s, absolutePath=%s, content lines=%s]", totalFiles,
				position, absolutePath, getContent().size());
	}

}
