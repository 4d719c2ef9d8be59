/*
 * Holds the changed line ranges of one file, each pairing a range in the old revision with one in
 * the new, printed like a diff hunk header: old start 10 with 3 lines and new start 10 with 5
 * lines prints as (-10,3 +10,5).
 */
package io.velradex.onpremise.agents.infra.git.api;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class FileDiffRanges {
	private String fileName;
	/**
	 * The no-args constructor leaves this as an empty list, while the all-args constructor stores
	 * whatever list it is given.
	 */
	private List<DiffRanges> diffRanges = new ArrayList<>();

	/**
	 * A file counts as empty when it has no ranges at all.
	 */
	public boolean isEmpty() { return diffRanges.isEmpty();	}

	@Override
	public String toString() {
		return String.format("file:'%s', ranges:%s", fileName, diffRanges);
	}

	@AllArgsConstructor
	@Data
	public static class DiffRanges {
		private Range oldRevision;
		private Range newRevision;
		public DiffRanges(int startLineOld, int numberOfLinesOld, int startLineNew, int numberOfLinesNew) {
			this.oldRevision = new Range(startLineOld, numberOfLinesOld);
			newRevision = new Range(startLineNew, numberOfLinesNew);
		}
		@Override
		public String toString() {
			return String.format("(-%s +%s)", oldRevision, newRevision);
		}
	}

	@AllArgsConstructor
	@Getter
	@Setter
	@EqualsAndHashCode
	public static class Range {
		private int startLine;
		private int numberOfLines;
		@Override
		public String toString() {
			return String.format("%s,%s", startLine, numberOfLines);
		}
	}
}
