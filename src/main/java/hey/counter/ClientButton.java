/*
 * Holds a client's current name and last reported count. setCount returns the previous count so
 * callers can compare the old and new values.
 */
package hey.counter;

class ClientButton
{
	private String id;
	private int count;

	protected ClientButton( String id, int c )
	{
		this.id = id;
		count = c;
	}

	protected void setID( String id )
	{
		this.id = id;
	}

	protected String getID()
	{
		return id;
	}

	protected int getCount()
	{
		return count;
	}

	protected int setCount( int count )
	{
		int prev = this.count;
		this.count = count;
		return prev;
	}
}
