/*
 * A network position given by a link id and a distance along that link, with public mutable
 * fields. Equality and the hash use both fields, comparing distance by its exact bit pattern, so
 * 0.0 and -0.0 differ and NaN equals NaN. fromJson builds one from a JSON object and requires both
 * fields.
 */
package unnamed;

import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import java.io.IOException;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Position on a network
 * 
 */
public final class NetPos {
	public LinkId linkId;
	public double distance;

	public NetPos(NetPos other) {
		linkId = other.linkId;
		distance = other.distance;
	}

	public NetPos(LinkId link, double distance) {
		this.linkId = link;
		this.distance = distance;
	}

	/**
	 * Combines the distance bits and the link hash with prime 31, matching equals, so equal
	 * positions hash alike.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(distance);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((linkId == null) ? 0 : linkId.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NetPos other = (NetPos) obj;
		if (Double.doubleToLongBits(distance) != Double
				.doubleToLongBits(other.distance))
			return false;
		if (linkId == null) {
			if (other.linkId != null)
				return false;
		} else if (!linkId.equals(other.linkId))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("NetPos: linkId = ");
		builder.append(linkId);
		builder.append(", distance = ");
		builder.append(distance);

		return builder.toString();
	}

	/**
	 * Expects the reader to be inside the object, so each loop token is a field name followed by
	 * its value; e.g. {"linkId":4,"distance":2.5} gives a NetPos on LinkId(4) at 2.5. linkId is
	 * read as an int and unknown keys skip their children. More than 1000 fields throw
	 * ParseException, and a missing field throws MissingFieldException.
	 */
	public static NetPos fromJson(final JsonReader reader)
			throws ParseException, IOException {
		LinkId iLinkId = null;
		Double iDistance = null;
		int iter = 0;
		while (reader.nextToken() != JsonToken.END_OBJECT) {
             if (iter++ >= 1000) {
                 throw new ParseException("Hit the iteration threshold, parsing failed.");
             }
             final String key = reader.getCurrentName();

			
			reader.nextToken();
            if ("linkId".equals(key)) {
            	iLinkId = new LinkId(reader.getIntValue());
            } else if ("distance".equals(key)) {
            	iDistance = reader.getDoubleValue();
            } else if (reader.getCurrentToken() != null) { 	reader.skipChildren(); 	}

		}


		if (iLinkId == null) {
			throw new MissingFieldException("linkId object is missing");
		}
		
		if (iDistance == null) {
			throw new MissingFieldException("distance field is missing");
		}
		
		return new NetPos(iLinkId, iDistance);
	}

	@Override
	public final Object clone() {
		return new NetPos(this.linkId, this.distance);
	}

}
