/*
 * Tallies how many execution starts, execution ends, test starts and test ends have been seen,
 * with clone giving an independent snapshot of the four values.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

public class CountersData
{
  private int testStart = 0;
  private int testEnd = 0;
  private int execStart = 0;
  private int execEnd = 0;

  public CountersData()
  {
    this(0, 0, 0, 0);
  }

  /**
   * Argument order is execStart, execEnd, testStart, testEnd, which differs from the field
   * declaration order.
   */
  public CountersData(int execStart, int execEnd, int testStart, int testEnd)
  {
    this.execStart = execStart;
    this.execEnd = execEnd;
    this.testStart = testStart;
    this.testEnd = testEnd;
  }

  /**
   * Later increments on the original do not change the copy.
   */
  public CountersData clone()
  {
    CountersData cd = new CountersData(execStart, execEnd, testStart, testEnd);
    return cd;
  }

  public int getTestStart()
  {
    return testStart;
  }

  public void incrementTestStart()
  {
    testStart++;
  }

  public int getTestEnd()
  {
    return testEnd;
  }

  public void incrementTestEnd()
  {
    testEnd++;
  }

  public int getExecStart()
  {
    return execStart;
  }

  public void incrementExecStart()
  {
    execStart++;
  }

  public int getExecEnd()
  {
    return execEnd;
  }

  public void incrementExecEnd()
  {
    execEnd++;
  }
}
