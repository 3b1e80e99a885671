/*
 * Holds one parsed building map: the sub maps and groups kept by MapCore, plus a geo-reference,
 * the route network, optional Micello transformations and an optional radio map. parse reads a
 * single JSON object field by field. It hands each known field to that type's own parser, checks
 * the required fields and then builds the instance. getSubMap later takes the part of the network
 * that one sub map covers and wraps it, with the map info and geo-reference, in a new view object.
 */
package unnamed;

import com.dorvofen.location.CoordinateException;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Instances come only from parse, since the constructor is private. equals and hashCode compare
 * six fields and leave subMapGroups out.
 */
public final class BuildingMap extends MapCore
{

    GeoReference             geoRef;
    /**
     * Full route graph; getSubMap takes one subgraph of it per call.
     */
    private GraphCore        networkCore;
    /**
     * Null when the JSON has no micelloTransformation field; radioMap is likewise null without a
     * radioMap field.
     */
    MicelloTransformations     micelloTransformation;
    RadioMap           radioMap;

    /**
     * Process-wide configuration. parse writes into it when the JSON carries a settings field, so
     * reading a map also changes settings seen elsewhere.
     */
    private static final PositionConfig settings = PositionConfig.getInstance();

    private BuildingMap(final MapInfo mapInfo, final GeoReference geoRef,
                        final GraphCore network, final Map<StringId, SubMap> subMaps,
                        final List<SubMapGroup> subMapGroups, final MicelloTransformations micelloTransformation,
                        final RadioMap radioMap)
    {
        // MapCore rebuilds subMapGroups from the sub maps when this list is null, as it is when
        // the JSON has no subMapGroups field.
        super(mapInfo, subMaps, subMapGroups);
        this.geoRef = geoRef;
        this.networkCore = network;
        this.micelloTransformation = micelloTransformation;
        this.radioMap = radioMap;
    }

    /**
     * Returns null for an unknown id. Otherwise it builds a new view on each call, passing it
     * networkCore's subgraph for the sub map's link ids.
     */
    public final NetworkMap getSubMap(final StringId subMapId)
    {
        try
        {
            final SubMap subMap = subMaps.get(subMapId);
            if(subMap == null)
            {
                return null;
            }

            switch(subMap.getPathType())
            {
                case BASE:
                    return new NetworkMap(subMap, mapInfo, geoRef, networkCore.subgraph(subMap.linkIds));
                case RADIO:
                    return new NetworkMap(subMap, mapInfo, geoRef, networkCore.subgraph(subMap.linkIds));
                case SUBPATH:
                    // The path belongs to the shared SubMap, so on each call its start and end are
                    // replaced with new NetPos copies of the original positions. Whatever an
                    // earlier view stored there is discarded.
                    if(subMap.path != null)
                    {
                        NetworkPath path = subMap.path;
                        path.startPosition = new NetPos(path.originalStartPosition);
                        path.endPosition = new NetPos(path.originalEndPosition);
                    }
                    return new SubPathMap(subMap, mapInfo, geoRef, networkCore.subgraph(subMap.linkIds));
                // Any other path type ends in a LocationException, which the catch below rethrows
                // unchanged.
                default:
                    throw new LocationException("Unknown sub map type.");
            }
        }
        catch (Throwable t)
        {
            // passes checked exceptions on without declaring them
            throw BuildingMap.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Rethrows any Throwable without wrapping it. At the call site T is bound to RuntimeException,
     * so no throws clause is needed. Since the cast is erased at run time, the original exception
     * propagates as it is. The return type only lets callers write throw; the method never
     * returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    /**
     * Returns a plain MapCore that shares this map's info, sub map map and group list instances,
     * so changes made through either object show in both. The group list is already non-null here,
     * so the MapCore constructor keeps it instead of rebuilding it.
     */
    public final MapCore toMapCore() {
        return new MapCore(mapInfo, this.subMaps, this.subMapGroups);
    }

    @Override public final String toString()
    {
        return "BuildingMap [mapInfo=" + mapInfo + ", geoRef=" + geoRef
                       + ", networkCore=" + networkCore + ", subMapCores=" + subMaps
                       + ", subMapGroups=" + subMapGroups
                       + ", micelloTransformation=" + micelloTransformation
                       + ", radioMap=" + radioMap + "]";
    }

    @Override public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((geoRef == null) ? 0 : geoRef.hashCode());
        result = prime * result + ((mapInfo == null) ? 0 : mapInfo.hashCode());
        result = prime
                         * result
                         + ((micelloTransformation == null) ? 0 : micelloTransformation
                                                                          .hashCode());
        result = prime * result
                         + ((networkCore == null) ? 0 : networkCore.hashCode());
        result = prime * result
                         + ((radioMap == null) ? 0 : radioMap.hashCode());
        result = prime * result + ((subMaps == null) ? 0 : subMaps.hashCode());
        return result;
    }

    @Override public final boolean equals(final Object obj)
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
        BuildingMap other = (BuildingMap)obj;
        if(geoRef == null)
        {
            if(other.geoRef != null)
            {
                return false;
            }
        }
        else if(!geoRef.equals(other.geoRef))
        {
            return false;
        }
        if(mapInfo == null)
        {
            if(other.mapInfo != null)
            {
                return false;
            }
        }
        else if(!mapInfo.equals(other.mapInfo))
        {
            return false;
        }
        if(micelloTransformation == null)
        {
            if(other.micelloTransformation != null)
            {
                return false;
            }
        }
        else if(!micelloTransformation.equals(other.micelloTransformation))
        {
            return false;
        }
        if(networkCore == null)
        {
            if(other.networkCore != null)
            {
                return false;
            }
        }
        else if(!networkCore.equals(other.networkCore))
        {
            return false;
        }
        if(radioMap == null)
        {
            if(other.radioMap != null)
            {
                return false;
            }
        }
        else if(!radioMap.equals(other.radioMap))
        {
            return false;
        }
        if(subMaps == null)
        {
            if(other.subMaps != null)
            {
                return false;
            }
        }
        else if(!subMaps.equals(other.subMaps))
        {
            return false;
        }
        return true;
    }

    /**
     * Reads one map from a JSON stream, with fields in any order, and closes the parser on
     * success. A missing objectId, objectVersion, mapInfo, geoRef, network or subMaps raises a
     * MissingFieldException once the whole object has been read. The other fields may be absent.
     */
    public static BuildingMap parse(final InputStream in)
    throws CoordinateException, LocationException, IOException
    {
        final JsonReader p = new EncodingStreamFactory().createParser(in);
        String objectId = null;
        SdkVersion objectVersion = null;
        MapInfo mapInfo = null;
        GeoReference geoRef = null;
        GraphCore network = null;
        Map<StringId, SubMap> subMaps = null;
        List<SubMapGroup> subMapGroups = null;
        MicelloTransformations micelloTransformation = null;
        BeaconContainer userDefinedBeacons = null;
        RadioMap radioMap = null;

        int trials = 0;

        p.nextToken(); // {

        // Each pass reads one field name and then advances to its value. Every field parser
        // therefore starts on the value's first token and must leave the reader on its last.
        while(p.nextToken() != JsonToken.END_OBJECT)
        {
            // Caps the object at 10000 fields, so input that never yields END_OBJECT fails instead
            // of looping.
            if(trials++ >= 10000)
            {
                throw new ParseException("Hit the iteration threshold, parsing failed.");
            }

            final String fieldName = p.getCurrentName();
            p.nextToken();

            if("objectId".equals(fieldName))
            {
                objectId = p.getText();
                // Only one fixed objectId is accepted. Any other value stops parsing at once with
                // a CoordinateException, before later fields are read.
                if(!"eea36363-f418-4359-b734-49c31b9b40bd".equals(objectId))
                {
                    throw new CoordinateException("Cannot handle current file, wrong version.");
                }
            }
            else if("objectVersion".equals(fieldName))
            {
                // The parsed version is only checked for presence below.
                objectVersion = new SdkVersion(p.getText());
            }
            else if("mapInfo".equals(fieldName))
            {
                mapInfo = MapInfo.parse(p);
            }
            else if("subMaps".equals(fieldName))
            {
                // A LinkedHashMap keeps sub maps in file order. A repeated id replaces the earlier
                // sub map but keeps its first position.
                subMaps = new LinkedHashMap<>();
                // Each nextToken moves onto an element's START_OBJECT, from which SubMap.parse
                // reads to its END_OBJECT. An empty array gives an empty map, which passes the
                // null check below.
                while(p.nextToken() != JsonToken.END_ARRAY)
                {
                    final SubMap subMap = SubMap.parse(p);
                    subMaps.put(subMap.getId(), subMap);
                }
            }
            else if("subMapGroups".equals(fieldName))
            {
                subMapGroups = new ArrayList<>();
                while(p.nextToken() != JsonToken.END_ARRAY)
                {
                    subMapGroups.add(SubMapGroup.parse(p));
                }
            }

            else if("geoRef".equals(fieldName))
            {
                geoRef = GeoReference.parse(p);
            }
            else if("micelloTransformation".equals(fieldName))
            {
                micelloTransformation = MicelloTransformations
                        .parse(p);
            }
            else if("network".equals(fieldName))
            {
                network = GraphCore.parse(p);
            }
            else if("radioMap".equals(fieldName))
            {
                radioMap = RadioMap.fromJson(p);
            }
            else if("userDefinedBeacons".equals(fieldName))
            {
                userDefinedBeacons = (BeaconContainer)new BeaconContainerBuilder().parse(p);
            }
            else if("settings".equals(fieldName))
            {
                settings.readConfig(p);
            }
            else
            {
                // skipChildren passes over a whole nested object or array and does nothing for a
                // scalar value.
                if(p.getCurrentToken() != null)
                {
                    p.skipChildren();
                }
            }
        }

        if(objectId == null)
        {
            throw new MissingFieldException("objectId object is missing");
        }
        if(objectVersion == null)
        {
            throw new MissingFieldException(
                                                   "objectVersion object is missing");
        }
        if(mapInfo == null)
        {
            throw new MissingFieldException("mapInfo object is missing");
        }
        if(geoRef == null)
        {
            throw new MissingFieldException("geoRef field is missing");
        }
        if(network == null)
        {
            throw new MissingFieldException("network field is missing");
        }
        if(subMaps == null)
        {
            throw new MissingFieldException("subMaps field is missing");
        }
        if(userDefinedBeacons == null)
        {
            userDefinedBeacons = new BeaconContainer();
        }
        final BuildingMap buildingMap = new BuildingMap(mapInfo, geoRef, network,
                                                        subMaps, subMapGroups, micelloTransformation, radioMap);
        p.close();
        return buildingMap;
    }

}
