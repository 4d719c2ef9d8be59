/*
 * Hook that receives each matching tree-walk entry and later returns the gathered result.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import org.eclipse.jgit.treewalk.TreeWalk;

public interface TreeFilesConsumer<T>
{
	void consume(TreeWalk treeWalk);
	
	T getConsumedData();
}
