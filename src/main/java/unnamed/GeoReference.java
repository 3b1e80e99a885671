package unnamed;

import com.dorvofen.location.GeoCoordinate2D;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import com.dorvofen.location.SLCoordinate2D;
import com.dorvofen.location.SLCoordinate3D;

import java.io.IOException;
import com.fasterxml.jackson.core.JsonToken;

/**
 * A reference point and orientation used to convert between local coordinates (in meters) and
 * global latitude/longitude coordinates.
 */
public final class GeoReference
{

    /**
     * The absolute latitude and longitude of the reference point.
     */
    public SLCoordinate2D networkLocation;

    /**
     * The orientation of the network, in radians.
     */
    Double networkOrientation;

    private GeoReference(final SLCoordinate2D networkLocation,
                   final Double networkOrientation)
    {
        this.networkLocation = networkLocation;
        this.networkOrientation = networkOrientation;
    }

    /**
     * Converts a local point expressed in floor point co-ordinates into a global point, given the
     * latitude, longitude, and bearing information of this geo-reference.
     */
    public final SLCoordinate3D toLatLng(final FloorPoint localPoint) {
        // networkOrientation is unboxed here; parse guarantees it is non-null. The floor is
        // carried over unchanged.
        GeoCoordinate2D coordinate = offsetToLatLng(localPoint.toPoint2D(), networkLocation, networkOrientation);

        return new SLCoordinate3D(coordinate.getLatitude(), coordinate.getLongitude(), localPoint.floor);
    }

    /**
     * Converts a local point expressed in local co-ordinates into a global point, given the
     * latitude, longitude, and bearing information of this geo-reference.
     */
    public static GeoCoordinate2D offsetToLatLng(final Point2D localPoint, final GeoCoordinate2D geoRef, final double bearingRad)
    {
        // Earth radius in meters. toLocalOffset uses the same value, which keeps the two
        // conversions inverse to each other.
        final double Re = 6.3674446571225e6;

        Point2D rotated = localPoint.rotate(-bearingRad);

        double refLat = geoRef.getLatitude();
        double refLon = geoRef.getLongitude();

        // Flat-earth approximation around the reference point: x moves north and positive y moves
        // west. Example: x = 100 m gives 100 / 6367444.66 rad, about 0.00089982 degrees of
        // latitude. At refLat 60 degrees, y = 100 m gives about -0.0017996 degrees of longitude,
        // since cos 60 = 0.5 doubles the step.
        double lat = refLat + (180 / Math.PI) * rotated.getX() / Re;
        double lon = refLon - (180 / Math.PI) * rotated.getY() / (Re * Math.cos(refLat * Math.PI / 180));

        return new GeoCoordinate2D(lat, lon);
    }

    /**
     * Converts a global point into a local point expressed in floor point co-ordinates, given the
     * latitude, longitude, and bearing information of this geo-reference.
     */
    public final FloorPoint toLocalPoint(final SLCoordinate3D point)
    {
        Point2D localPoint = toLocalOffset(point.toSlCoordinate2D(), networkLocation, networkOrientation);

        return new FloorPoint(localPoint, point.floorNr);
    }

    /**
     * Converts a global point into a local point expressed in local co-ordinates, given the
     * latitude, longitude, and bearing information of this geo-reference.
     */
    public static Point2D toLocalOffset(final GeoCoordinate2D point, final GeoCoordinate2D geoRef, final double bearingRad)
    {
        final double Re = 6.3674446571225e6;

        double refLat = geoRef.getLatitude();
        double refLon = geoRef.getLongitude();

        // Inverse of offsetToLatLng: the same radius and cos(refLat) scaling, with the rotation
        // applied after scaling and with the opposite sign. The error grows with distance from the
        // reference point.
        double x = (point.getLatitude() - refLat) * Math.PI / 180 * Re;
        double y = -(point.getLongitude() - refLon) * Math.PI / 180 * Re * Math.cos(refLat * Math.PI / 180);

        Point2D rotated = new Point2D(x, y).rotate(bearingRad);

        return rotated;
    }

    /**
     * Returns the given angle relative to the network orientation of this geoRef.
     */
    public final double relativeOrientation(final double angle) {
        // No normalisation is applied, and angle must be in radians to match. Example: orientation
        // 0.1 and angle 6.0 give -5.9.
        return networkOrientation - angle;
    }

    @Override
    public final String toString()
    {
        return "GeoRef [networkLocation=" + networkLocation
                       + ", networkOrientation=" + networkOrientation + "]";
    }

    @Override public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime
                         * result
                         + ((networkLocation == null) ? 0 : networkLocation
                                                                    .hashCode());
        result = prime
                         * result
                         + ((networkOrientation == null) ? 0
                                    : networkOrientation.hashCode());
        return result;
    }

    @Override public final boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(obj == null)
        {
            return false;
        }
        if(getClass() != obj.getClass())
        {
            return false;
        }
        GeoReference other = (GeoReference)obj;
        if(networkLocation == null)
        {
            if(other.networkLocation != null)
            {
                return false;
            }
        }
        else if(!networkLocation.equals(other.networkLocation))
        {
            return false;
        }
        // Double.equals treats NaN as equal to itself, and 0.0 and -0.0 as different.
        if(networkOrientation == null)
        {
            if(other.networkOrientation != null)
            {
                return false;
            }
        }
        else if(!networkOrientation.equals(other.networkOrientation))
        {
            return false;
        }
        return true;
    }

    public static GeoReference parse(final JsonReader p)
    throws ParseException, IOException
    {
        int trials = 0;
        SLCoordinate2D networkLocation = null;
        Double networkOrientation = null;

        while(p.nextToken() != JsonToken.END_OBJECT)
        {
            // Caps the loop at 1000 fields for malformed input.
            if(trials++ >= 1000)
            {
                throw new ParseException("Hit the iteration threshold, parsing failed.");
            }

            final String fieldName = p.getCurrentName();
            p.nextToken();

            if("networkOrientation".equals(fieldName))
            {
                // The file gives the orientation in degrees and it is stored in radians, so 90
                // becomes about 1.5708.
                networkOrientation = p.getDoubleValue() * Math.PI / (double)180;
            }
            else if("networkLocation".equals(fieldName))
            {
                networkLocation = SLCoordinate2D.fromJsonSl(p);
            }
            else
            {
                if(p.getCurrentToken() != null)
                {
                    p.skipChildren();
                }
            }
        }

        // Both fields are required, which keeps the unboxing in the conversion methods from
        // failing.
        if(networkOrientation == null)
        {
            throw new MissingFieldException(
                                                   "networkOrientation object is missing");
        }
        if(networkLocation == null)
        {
            throw new MissingFieldException("networkLocation field is missing");
        }

        final GeoReference georef = new GeoReference(networkLocation, networkOrientation);

        return georef;

    }

}
