/*
 * Mutable bean holding a pull request's repository URL, number, latest commit and target branch.
 * Lombok supplies the accessors and equality, and unknown JSON properties are skipped when it is
 * deserialized.
 */
package io.velradex.onpremise.agents.infra.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PullRequestParams {
	private String repositoryUrl;
	/**
	 * This is a primitive int, so it reads 0 when never set.
	 */
	private int pullRequestNumber;
	private String latestCommit;
	private String targetBranch;
	
	public PullRequestParams(String repositoryUrl, int pullRequestNumber, String latestCommit, String targetBranch) {
		super();
		this.repositoryUrl = repositoryUrl;
		this.pullRequestNumber = pullRequestNumber;
		this.latestCommit = latestCommit;
		this.targetBranch = targetBranch;
	}
	
	/**
	 * Replaces Lombok's generated toString with a parenthesised field list that omits the class
	 * name.
	 */
	@Override
	public String toString() {
		return String.format("(repositoryUrl=%s, pullRequestNumber=%s, latestCommit=%s, targetBranch=%s)", 
				this.repositoryUrl, this.pullRequestNumber, this.latestCommit, this.targetBranch);
	}
}
