/*
 * Stores the radio map of one link: for each measurement id, numberOfPoints signal levels sampled
 * every distanceInterval along the link. parse builds an instance from a JSON object, and signalAt
 * interpolates between the stored samples, answering -150 outside the sampled range or for an
 * unknown id. equals and hashCode cover the link id, point count, interval and level data, while
 * compareTo orders by link id alone.
 */
package unnamed;

import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Two instances with the same link id compare as 0 even when their level data differ and equals
 * returns false.
 */
public final class RadioLink implements Comparable {

	/**
	 * Each ScaledLevels parsed for this link is sized to this count.
	 */
	int numberOfPoints;
	double distanceInterval;
	/**
	 * Only ids that got an id field and at least one level during parsing have an entry.
	 */
	Map<MeasurementId, ScaledLevels> radioData;
	LinkId linkId;

	private RadioLink(LinkId linkId, int numberOfPoints, double distanceInterval,
	                  Map<MeasurementId, ScaledLevels> radioData) {
		this.linkId = linkId;
		this.numberOfPoints = numberOfPoints;
		this.distanceInterval = distanceInterval;
		this.radioData = radioData;
	}

	@Override
	public final String toString() {
		// Sorting the keys makes the text independent of HashMap iteration order.
		List<MeasurementId> keys = new ArrayList<MeasurementId>(radioData.keySet());
		Collections.sort(keys);
		String radioDataString = "{";

		for (MeasurementId id : keys) {
			if (radioDataString.length() > 1) {
				radioDataString += ", ";
			}
			radioDataString += id.value + "=" + radioData.get(id).toString();
		}

		radioDataString += "}";

		StringBuilder sb = new StringBuilder();
		sb.append("RadioLink: linkId = " + linkId);
		sb.append(", numberOfPoints = " + numberOfPoints);
		sb.append(", distanceInterval = " + distanceInterval);
		sb.append(", radioData = " + radioDataString + "\n");

		return sb.toString();
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(-150);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(distanceInterval);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((linkId == null) ? 0 : linkId.hashCode());
		result = prime * result + numberOfPoints;
		result = prime * result + ((radioData == null) ? 0 : radioData.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RadioLink other = (RadioLink) obj;
		if (Double.doubleToLongBits(-150) != Double.doubleToLongBits(-150)) {
			return false;
		}
		if (Double.doubleToLongBits(distanceInterval) != Double.doubleToLongBits(other.distanceInterval)) {
			return false;
		}
		if (linkId == null) {
			if (other.linkId != null) {
				return false;
			}
		} else if (!linkId.equals(other.linkId)) {
			return false;
		}
		if (numberOfPoints != other.numberOfPoints) {
			return false;
		}
		if (radioData == null) {
			if (other.radioData != null) {
				return false;
			}
		} else if (!radioData.equals(other.radioData)) {
			return false;
		}
		return true;
	}


	/**
	 * Linear interpolation between neighbouring samples; e.g. with distanceInterval 2, d = 3 gives
	 * index 1 and br 0.5, so the result lies halfway between samples 1 and 2.
	 */
	public final double signalAt(double d, MeasurementId mid) {
		if (d < 0) {
			return -150.0;
		}

		// The last sample sits at (numberOfPoints - 1) * distanceInterval; anything past it has no
		// data.
		if (d > distanceInterval * (numberOfPoints - 1)) {
			return -150.0;
		}

		int index = (int) Math.floor(d / distanceInterval);

		try {
			ScaledLevels scaledLevels = radioData.get(mid);
			if (scaledLevels != null) {
				double s1 = scaledLevels.getValue(index);
				// A fraction at or below 1e-12 uses the sample itself, which also keeps d exactly
				// at the last sample from reading index + 1.
				double br = (d / distanceInterval)  - index;

				// interpolate
				if (br > 1e-12) {
					double s2 = scaledLevels.getValue(index + 1);
					return (1 - br) * s1 + br * s2;
				} else {
					return s1;
				}
			} else {
				// unknown mid
				return -150.0;
			}
		} catch (Exception e) {
			// thrown when the index is beyond the stored levels
		}
		// beyond end of link
		return -150.0;
	}

	/**
	 * Reads fields until the object's END_OBJECT; id, n and di are required and n must precede
	 * data. measureIds is shared between calls: an id equal to a listed one reuses that instance,
	 * and a new one is appended to the caller's list.
	 */
	public static RadioLink parse(JsonReader reader, List<MeasurementId> measureIds)
			throws ParseException, IOException {
		LinkId linkId = null;
		Integer numberOfPoints = null;
		Double distanceInterval = null;
		Map<MeasurementId, ScaledLevels> radioData = new HashMap<MeasurementId, ScaledLevels>();
		int iterationCount = 0;

		while (reader.nextToken() != JsonToken.END_OBJECT) {

			// Ensure this is not looping forever.
			if (iterationCount++ >= 10000) {
				throw new ParseException("Hit the iteration threshold, parsing failed.");
			}

			String fieldName = reader.getCurrentName();
			// Moves from the field name to its value token, which the getters below read.
			reader.nextToken();

			if ("id".equals(fieldName)) {
				linkId = new LinkId(reader.getIntValue());
			} else if ("n".equals(fieldName)) {
				numberOfPoints = reader.getIntValue();
			} else if ("di".equals(fieldName)) {
				distanceInterval = reader.getDoubleValue();
			} else if ("data".equals(fieldName)) {
				// n sizes every ScaledLevels, so it must already have been read when data starts.
				if (numberOfPoints == null || numberOfPoints < 0) {
					throw new ParseException("Invalid or missing n field before data.");
				}
				while (reader.nextToken() != JsonToken.END_ARRAY) {
					MeasurementId mId = null;
					ScaledLevels scaledLevels = new ScaledLevels(numberOfPoints);

					while (reader.nextToken() != JsonToken.END_OBJECT) {
						String n = reader.getCurrentName();
						reader.nextToken();

						if ("id".equals(n)) {
							MeasurementId measId = new MeasurementId(reader.getText());
							int ndx;
							if ((ndx = measureIds.indexOf(measId)) >= 0) {
								mId = measureIds.get(ndx);
							} else {
								mId = measId;
								measureIds.add(mId);
							}
						} else if ("levels".equals(n)) {
							while (reader.nextToken() != JsonToken.END_ARRAY) {
								double s = (reader.getDoubleValue());
								// More levels than n points end parsing with an exception instead
								// of writing past the array.
								if (scaledLevels.count >= scaledLevels.levels.length) {
									throw new ParseException("More levels than points in link data.");
								}
								// Kept as hundredths in a short; e.g. -75.25 becomes -7525, and
								// the cast truncates toward zero.
								scaledLevels.levels[scaledLevels.count++] = (short) (s * 100);
							}
						}
					}

					// Entries lacking an id or any level are dropped.
					if ((scaledLevels.count != 0) && (mId != null)) {
						radioData.put(mId, scaledLevels);
					}
				}
			}
		}

		// Checked after the loop, so id and di may appear anywhere in the object.
		if (numberOfPoints == null) {
			throw new MissingFieldException("n field is missing");
		}
		if (distanceInterval == null) {
			throw new MissingFieldException("di field is missing");
		}
		if (linkId == null) {
			throw new MissingFieldException("id field is missing");
		}

		return new RadioLink(linkId, numberOfPoints, distanceInterval, radioData);
	}

	@Override
	public final int compareTo(Object another) {
		// A non-RadioLink argument raises ClassCastException.
		RadioLink other = (RadioLink) another;
		return linkId.compareIds(other.linkId);
	}

}
