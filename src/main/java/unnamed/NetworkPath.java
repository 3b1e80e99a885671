/*
 * Holds an ordered list of link ids with an optional start and end position, and is built only
 * through parse from a JSON object. The constructor builds a new NetPos from each non-null
 * position and stores it in the original fields, apart from the current positions. Equality and
 * hashing look only at the link list and the current positions, not at the originals.
 */
package unnamed;

import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Represents a path in the network which is an ordered sequence of connected
 * links, with optional start and end positions.
 * <p>
 * Copies of the start and end positions given on construction are kept as the
 * original positions.
 * 
 * 
 */
public final class NetworkPath {
	
	/**
	 * Stored as the list it is given, so the path and the list built by parse are the same object.
	 */
	private List<LinkId> linkIds;
	/**
	 * Null when the JSON object had no field for this position.
	 */
	NetPos startPosition;
	NetPos endPosition;
	/**
	 * Separate NetPos objects built from the constructor's arguments. An original is null when its
	 * argument was null.
	 */
	NetPos originalStartPosition;
	NetPos originalEndPosition;
	
	private NetworkPath(List<LinkId> linkIdSequence,
			NetPos startPosition, NetPos endPosition) {
		
		this.linkIds = linkIdSequence;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		
		// A null position gives a null original instead of a copy.
		if (startPosition != null) {
			this.originalStartPosition = new NetPos(startPosition);
		} else {
			this.originalStartPosition = null;
		}
		
		if (endPosition != null) {
			this.originalEndPosition = new NetPos(endPosition);
		} else {
			this.originalEndPosition = null;
		}
	}

	@Override
	public final int hashCode() {
		// Combines endPosition, linkIds and startPosition, the same fields that equals compares.
		// The originals are left out of both, so two paths whose current positions and links match
		// are equal.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((endPosition == null) ? 0 : endPosition.hashCode());
		result = prime * result
				+ ((linkIds == null) ? 0 : linkIds.hashCode());
		result = prime * result
				+ ((startPosition == null) ? 0 : startPosition.hashCode());
		return result;
	}

	@Override
	public final boolean equals(java.lang.Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (getClass() != other.getClass())
			return false;
		NetworkPath otherPath = (NetworkPath) other;
		if (endPosition == null) {
			if (otherPath.endPosition != null)
				return false;
		} else if (!endPosition.equals(otherPath.endPosition))
			return false;
		if (linkIds == null) {
			if (otherPath.linkIds != null)
				return false;
		} else if (!linkIds.equals(otherPath.linkIds))
			return false;
		if (startPosition == null) {
			if (otherPath.startPosition != null)
				return false;
		} else if (!startPosition.equals(otherPath.startPosition))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		return "NetworkPath [linkIdSequence=" + linkIds
				+ ", startPosition=" + startPosition + ", endPosition="
				+ endPosition + ", originalStartPosition="
				+ originalStartPosition + ", originalEndPosition="
				+ originalEndPosition + "]";
	}

	/**
	 * Parses an object with the fields "linkIdSequence" (required),
	 * "startPosition" and "endPosition".
	 * 
	 * @param reader
	 * @return
	 * @throws ParseException
	 *             If object could not be parsed as component
	 * @throws IOException
	 *             If underlying reader throws this error
	 */
	public static NetworkPath parse(JsonReader reader) throws ParseException, IOException {
		List<LinkId> linkIdSequence = null;
		NetPos startPosition = null, endPosition = null;

		int iterations = 0;
		// Reads the fields of one object. startPosition and endPosition are handed to
		// NetPos.fromJson, linkIdSequence must be an array of integers, and other fields are
		// skipped whole. The 1001st field raises a ParseException.
		while (reader.nextToken() != JsonToken.END_OBJECT) {
			if (iterations++ >= 1000) {
				throw new ParseException("Hit the iteration threshold, parsing failed.");
			}
			String name = reader.getCurrentName();
			reader.nextToken();
			if ("startPosition".equals(name)) {
				startPosition = NetPos.fromJson(reader);
			} else if ("endPosition".equals(name)) {
				endPosition = NetPos.fromJson(reader);
			} else if ("linkIdSequence".equals(name)) {
				linkIdSequence = new ArrayList<LinkId>();
				while (reader.nextToken() != JsonToken.END_ARRAY) {
					// Each element is read as an int, so the array [3, 7] gives LinkId 3 and then
					// LinkId 7, in that order.
					linkIdSequence.add(new LinkId(reader.getIntValue()));
				}
			} else {
				if (null != reader.getCurrentToken()) {
					reader.skipChildren();
				}
			}
		}
		
		// Only the link sequence is required. An empty array passes and gives a path with no
		// links.
		if (null == linkIdSequence) {
			throw new MissingFieldException("linkIdSequence object is missing");
		}
		
		return new NetworkPath(linkIdSequence, startPosition, endPosition);
	}

	
}
