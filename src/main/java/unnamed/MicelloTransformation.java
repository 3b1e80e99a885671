/*
 * Holds the transformation parameters for one floor: a scale, a rotation in radians, an offset and
 * an origin coordinate, tagged with the floor and its Micello level id. MicelloTransformations
 * calls parse once per entry of its transMap array and keys the results by slFloorNr. The class
 * defines no equals or hashCode, so instances compare by identity.
 */
package unnamed;

import com.dorvofen.location.FloorMapInfo;
import com.dorvofen.location.GeoCoordinate2D;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import com.dorvofen.location.SLCoordinate2D;

import java.io.IOException;
import com.fasterxml.jackson.core.JsonToken;

public final class MicelloTransformation
{
    public double                  scale;
    public double                  rotationRad;
    public GeoCoordinate2D  offset;
    public SLCoordinate2D origin;

    /**
     * Used by MicelloTransformations as the map key, so an entry whose floor key equals an earlier
     * one replaces it.
     */
    FloorMapInfo slFloorNr;
    public int                  micelloLevelId;

    /**
     * Creates a new transform object for the given floor.
     * 
     * @param slFloorNr
     *            the floor this transformation belongs to
     * @param micelloLevelId
     *            the Micello level id of the floor
     * @param scale
     *            the scale factor
     * @param rotationRad
     *            the rotation, in radians
     * @param offset
     *            the offset coordinate
     * @param origin
     *            the origin coordinate
     */
    private MicelloTransformation(final FloorMapInfo slFloorNr, final int micelloLevelId,
                                  final double scale, final double rotationRad, final GeoCoordinate2D offset,
                                  final SLCoordinate2D origin)
    {
        this.slFloorNr = slFloorNr;
        this.micelloLevelId = micelloLevelId;
        this.scale = scale;
        this.rotationRad = rotationRad;
        this.offset = offset;
        this.origin = origin;
    }

    @Override
    public final String toString() {
        return "MicelloTransformation{" +
                "scale=" + scale +
                ", rotationRad=" + rotationRad +
                ", offset=" + offset +
                ", origin=" + origin +
                ", slFloorNr=" + slFloorNr +
                ", micelloLevelId=" + micelloLevelId +
                '}';
    }

    /**
     * Expects the reader on the object's START_OBJECT and returns with it on the matching
     * END_OBJECT. All six fields are required, in any order. A missing one raises a
     * MissingFieldException after the whole object has been read.
     */
    public static MicelloTransformation parse(final JsonReader p)
    throws ParseException, IOException
    {
        int trials = 0;
        // The locals are boxed and start as null, so the checks below can tell an absent field
        // from a real zero.
        Double scale = null;
        Double rotationRad = null;
        GeoCoordinate2D offset = null;
        SLCoordinate2D origin = null;
        FloorMapInfo slFloorNr = null;
        Integer micelloLevelId = null;

        while(p.nextToken() != JsonToken.END_OBJECT)
        {
            // Caps the object at 10000 fields, so input that never reaches END_OBJECT fails
            // instead of looping.
            if(trials++ >= 10000)
            {
                throw new ParseException("Hit the iteration threshold, parsing failed.");
            }

            final String field = p.getCurrentName();
            p.nextToken();

            if (field.equals("slFloorNr")) {
                // Only the integer floor number is read, and FloorMapInfo is built from it alone.
                slFloorNr = new FloorMapInfo(p.getIntValue());
            }else if (field.equals("micelloLevelId")) {
                micelloLevelId = p.getIntValue();
            }else if (field.equals("scale")) {
                scale = p.getDoubleValue();
            }else if (field.equals("rotationRad")) {
                // Taken as given, with no degree conversion, unlike networkOrientation in GeoReference.
                rotationRad = p.getDoubleValue();
            }else if (field.equals("offset")) {
                offset = GeoCoordinate2D.fromJson(p);
            }else if (field.equals("origin")) {
                origin = SLCoordinate2D.fromJsonSl(p);
            }else{
                // Unknown fields are reported on standard output and then skipped whole, nested
                // values included.
                if (field !=null) System.out.println("Unrecognized field '" + field + "'!");
                if (p.getCurrentToken()!=null){
                    p.skipChildren();
                }
            }

        }

        if(slFloorNr == null) {
            throw new MissingFieldException("slFloorNr field is missing");
        }
        if(micelloLevelId == null) {
            throw new MissingFieldException("micelloLevelId field is missing");
        }
        if(scale == null) {
            throw new MissingFieldException("scale field is missing");
        }
        if(rotationRad == null) {
            throw new MissingFieldException("rotationRad field is missing");
        }
        if(offset == null) {
            throw new MissingFieldException("offset field is missing");
        }
        if(origin == null) {
            throw new MissingFieldException("origin field is missing");
        }

        // The boxed values unbox here; all of them are known to be non-null at this point.
        final MicelloTransformation transformation = new MicelloTransformation(slFloorNr, micelloLevelId, scale, rotationRad, offset,
                                                           origin);

        return transformation;
    }
}
