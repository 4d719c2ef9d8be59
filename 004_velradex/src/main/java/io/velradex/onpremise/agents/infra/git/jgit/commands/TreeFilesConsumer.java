/*
 * The tree walk calls consume once per accepted file, then calls getConsumedData for the result.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import org.eclipse.jgit.treewalk.TreeWalk;

public interface TreeFilesConsumer<T>
{
	void consume(TreeWalk filesTraverser);

	T getConsumedData();

}
