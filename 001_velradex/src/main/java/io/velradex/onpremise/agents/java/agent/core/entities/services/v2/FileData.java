package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

/**
 * Identifies a file within one application; two instances are equal only when both the name and
 * appIdx match.
 */
public class FileData {

	private String fileName;
	private int appIdx;
	
	public FileData() {}
	
	public FileData(String fileName, int appIdx) {
		this.fileName = fileName;
		this.appIdx = appIdx;
	}

	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getAppIdx() {
		return appIdx;
	}
	public void setAppIdx(int appIdx) {
		this.appIdx = appIdx;
	}
	


	/**
	 * hashCode is derived from the same fields, so equal instances land in the same hash bucket. A null
	 * fileName on this side throws a NullPointerException.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof FileData))
			return false;
		
		FileData otherFileData = (FileData)other;
		
		return((this.appIdx == otherFileData.appIdx) && (this.fileName.equals(otherFileData.fileName)));
	}

	@Override
	public int hashCode() {
		return 31 * appIdx + (fileName == null ? 0 : fileName.hashCode());
	}
}
