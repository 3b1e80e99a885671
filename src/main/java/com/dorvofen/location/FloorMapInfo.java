package com.dorvofen.location;

import java.io.Serializable;

/**
 * Identifies a floor of the map by its number. Ordering, equality and the text form all come
 * from the number.
 */
public final class FloorMapInfo implements Comparable<FloorMapInfo>, Serializable
{
	/**
	 * The floor number.
	 */
	public Integer floorNumber;

	public FloorMapInfo(int floorNumber)
	{
		this.floorNumber = floorNumber;
	}

	@Override
	public final int compareTo(FloorMapInfo other)
	{
		return this.floorNumber.compareTo(other.floorNumber);
	}

	@Override
	public final int hashCode()
	{
		return floorNumber.hashCode();
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		return floorNumber.equals(((FloorMapInfo) obj).floorNumber);
	}

	@Override
	public final String toString()
	{
		return floorNumber.toString();
	}
}
