package com.hp.cssi.security;

/**
* Globally Unique Identifier type.
* A 128-bit value held as two 64-bit halves; its string form is
* produced by GuidGenerator.
*/


public class Guid
{
	private long _low64bits = 0;
	private long _high64bits = 0;

	/**
	* Protected constructor; new guids are created by GuidGenerator.generate
	*/
	protected Guid(long highValue, long lowValue)
	{
		_high64bits=highValue;
		_low64bits=lowValue;
	}

	public long lowValue() {return _low64bits;}
	public long highValue() {return _high64bits;}

	public boolean equals(Object that)
	{
		if (that == null || !(that instanceof Guid)) return false;
		Guid rhs = (Guid)that;
		if (this._high64bits != rhs._high64bits) return false;
		return(this._low64bits == rhs._low64bits);
	}

	public int hashCode()
	{
		return (int)(_high64bits ^ (_high64bits >>> 32) ^ _low64bits ^ (_low64bits >>> 32));
	}

	public String toString()
	{
		return GuidGenerator.toString(this);
	}

	public static void main(String args[])
	{
		for (int i = 0; i < 10; i++) {
			Guid g = GuidGenerator.generate();
			System.out.println(g.toString());
		}
	}

}
