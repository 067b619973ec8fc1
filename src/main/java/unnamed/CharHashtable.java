/*
 * Maps char keys to int values by open addressing in a prime-sized array, where char 0 marks an
 * empty slot. The constructor takes the smallest listed prime at least twice the requested size
 * (10 doubles to 20, giving 37) and throws past 4099. put and get walk the same double-hashing
 * sequence, so get finds what put stored.
 */
package unnamed;

public final class CharHashtable
{

	public CharHashtable(int cap)
	{
		cap *= 2;
		for(int i = 0; i < primeCapacities.length; i++)
		{
			if(cap <= primeCapacities[i])
			{
				capacity = primeCapacities[i];
				break;
			}
		}

		if(capacity == 0)
			throw new RuntimeException("While creating CharHashtable: Specified capacity is too big!");
		keys = new char[capacity];
		values = new int[capacity];
	}

	public final void put(char key, int value)
	{
		int initHash = key % capacity;
		// put never compares keys, so putting the same key again fills a second slot and get keeps
		// returning the first value.
		for(int distance = 0; keys[initHash] != 0; distance++)
		{
			if(distance == capacity)
				throw new RuntimeException("While inserting (" + key + ", " + value + "): table is full!");
			// The step is key % (capacity - 1) + 1, which lies in 1..capacity-1 and is never 0;
			// for 'A' (65) with capacity 17 the walk starts at slot 14 and moves by 2.
			initHash = ((initHash + (key % (capacity - 1))) + 1) % capacity;
		}

		keys[initHash] = key;
		values[initHash] = value;
	}

	public final int get(char key)
	{
		int initHash = key % capacity;
		for(int distance = 0; keys[initHash] != key; distance++)
		{
			if(keys[initHash] == 0 || distance == capacity)
				throw new RuntimeException("While searching for " + key + ": key not found!");
			initHash = ((initHash + (key % (capacity - 1))) + 1) % capacity;
		}

		return values[initHash];
	}

	private static int primeCapacities[] = {
			17, 37, 67, 131, 257, 521, 1031, 2053, 4099
	};
	private int capacity;
	private char keys[];
	private int values[];

}
