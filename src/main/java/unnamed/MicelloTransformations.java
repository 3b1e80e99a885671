/*
 * Collects the per-floor Micello transformations of one map together with its mapId and
 * communityId. parse reads a JSON object and hands each entry of its transMap array to
 * MicelloTransformation.parse, gathering the results in a map keyed by floor. It also accepts the
 * same object wrapped in a MicelloTransformationList field. equals and hashCode cover both ids and
 * the map, whose values compare by identity.
 */
package unnamed;

import com.dorvofen.location.FloorMapInfo;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import com.fasterxml.jackson.core.JsonToken;

public final class MicelloTransformations{
    private Integer communityId;
    private String mapId;

    /**
     * A HashMap keyed by floor, so its iteration order is not the file order. It is empty when
     * transMap is absent or empty.
     */
    public final Map<FloorMapInfo,MicelloTransformation> transformations;

    private MicelloTransformations(final String mapId, final Integer communityId,
                                   final Map<FloorMapInfo,MicelloTransformation> transformations) {
        this.mapId = mapId;
        this.communityId = communityId;
        this.transformations = transformations;
    }

    @Override public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result
                         + ((communityId == null) ? 0 : communityId.hashCode());
        result = prime * result + ((mapId == null) ? 0 : mapId.hashCode());
        result = prime * result
                         + ((transformations == null) ? 0 : transformations.hashCode());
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
        MicelloTransformations other = (MicelloTransformations)obj;
        if(communityId == null)
        {
            if(other.communityId != null)
            {
                return false;
            }
        }
        else if(!communityId.equals(other.communityId))
        {
            return false;
        }
        if(mapId == null)
        {
            if(other.mapId != null)
            {
                return false;
            }
        }
        else if(!mapId.equals(other.mapId))
        {
            return false;
        }
        if(transformations == null)
        {
            if(other.transformations != null)
            {
                return false;
            }
        }
        else if(!transformations.equals(other.transformations))
        {
            return false;
        }
        return true;
    }

    /**
     * Starts with the reader on START_OBJECT and returns on the END_OBJECT of the object whose
     * fields it read. mapId and communityId are required; transMap is optional.
     */
    public static MicelloTransformations parse(final JsonReader p)
    throws ParseException, IOException
    {
        // The label lets a MicelloTransformationList field restart reading inside its value. After
        // nextToken the reader sits on that value's START_OBJECT, so the next pass reads the
        // nested object's fields and returns at its closing brace.
        restart:
        while(true) {
            int trials = 0;
            final Map<FloorMapInfo,MicelloTransformation> transformations = new HashMap<FloorMapInfo,MicelloTransformation>();
            String mapId = null;
            Integer communityId = null;

            while(p.nextToken() != JsonToken.END_OBJECT)
            {
                // Up to 1000 fields are allowed per pass, and the count restarts with each pass.
                if(trials++ >= 1000)
                {
                    throw new ParseException("Hit the iteration threshold, parsing failed.");
                }

                final String field = p.getCurrentName();
                p.nextToken();

                if (field.equals("mapId")) {
                    mapId = p.getText();
                } else if(field.equals("communityId")) {
                    communityId = p.getIntValue();
                } else if(field.equals("transMap")) {
                    int trials2 = 0;
                    // Each nextToken moves onto an entry's START_OBJECT. After 1000 entries a
                    // ParseException is raised.
                    while (p.nextToken() != JsonToken.END_ARRAY) {
                        if (trials2++ >= 1000) {
                            throw new ParseException("Hit the iteration threshold, parsing failed.");
                        }
                        final MicelloTransformation tmpTrans = MicelloTransformation.parse(p);
                        // Keyed by the entry's floor; of two entries with equal floor keys, the
                        // later one wins.
                        transformations.put(tmpTrans.slFloorNr, tmpTrans);
                    }
                } else if ( field.equals("MicelloTransformationList")){
                    // start over, discarding what has been read so far
                    continue restart;
                }else{
                    // Unknown fields are printed to standard output and then skipped.
                    if (field !=null) System.out.println("Unrecognized field '" + field + "'!");
                    if (p.getCurrentToken()!=null){
                        p.skipChildren();
                    }
                }

            }

            if(mapId == null) {
                throw new MissingFieldException("mapId field is missing");
            }
            if(communityId == null) {
                throw new MissingFieldException("communityId field is missing");
            }

            final MicelloTransformations micTrans = new MicelloTransformations(mapId, communityId,
                                                              transformations);

            return micTrans;
        }


    }
}
