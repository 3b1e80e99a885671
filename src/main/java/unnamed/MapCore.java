package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This class hierarchy contains the key data elements of a map.
 */
public class MapCore
{

    /**
     * Contains general meta information of the map.
     */
    protected MapInfo             mapInfo;

    /**
     * The sub maps of this map, keyed by their id.
     */
    protected Map<StringId, SubMap> subMaps;

    /**
     * Determines how the sub maps are grouped together.
     */
    protected List<SubMapGroup>     subMapGroups;

    /**
     * Creates a new empty map which has no sub maps or sub map groups.
     */
    protected MapCore()
    {
        // Each empty map gets a freshly generated random UUID string as the last MapInfo argument,
        // so separate empty maps carry different values there.
        mapInfo = new MapInfo(null, null, null, null, UUID
                .randomUUID().toString());
        subMaps = new LinkedHashMap<StringId, SubMap>();
        subMapGroups = new ArrayList<SubMapGroup>();
    }

    /**
     * The map and list are stored as given, not copied. When subMapGroups is null, the groups are
     * derived from subMaps, which must then be non-null.
     */
    public MapCore(final MapInfo mapInfo, final Map<StringId, SubMap> subMaps,
                   final List<SubMapGroup> subMapGroups)
    {
        this.mapInfo = mapInfo;
        this.subMaps = subMaps;
        if(subMapGroups == null)
        {
            rebuildGroups();
        }
        else
        {
            this.subMapGroups = subMapGroups;
        }
    }

    /**
     * Updates the sub map groups so they represent the current configuration of sub maps.
     */
    private void rebuildGroups()
    {
        // Existing groups are cleared first, so any group not derived from the sub maps is lost.
        // Each sub map goes to "Base" when it has no path and to "Subpaths" otherwise, in sub map
        // order. A group is created only when a sub map needs it.
        if(subMapGroups != null)
        {
            subMapGroups.clear();
        }
        else
        {
            subMapGroups = new ArrayList<SubMapGroup>();
        }

        for(StringId id : new ArrayList<StringId>(subMaps.keySet()))
        {
            final SubMap subMap = subMaps.get(id);

            // fix the groups
            final String groupName = subMap.path == null ? "Base" : "Subpaths";
            SubMapGroup group = findOrCreateGroup(groupName);
            if(group == null)
            {
                group = new SubMapGroup(groupName, true);
            }

            group.subMapIds.add(id);
        }
    }

    /**
     * Search in a list for an object with the specified name, if no object is found one is then
     * created and added to the list
     */
    private SubMapGroup findOrCreateGroup(final String name)
    {
        SubMapGroup inList = null;
        if(!subMapGroups.isEmpty())
        {
            for(SubMapGroup group : subMapGroups)
            {
                // Group names must be non-null. The first group with a matching name wins.
                if(group.name.equals(name))
                {
                    inList = group;
                    break;
                }
            }
        }

        if(inList == null)
        {
            inList = new SubMapGroup(name);
            subMapGroups.add(inList);
        }

        return inList;
    }

    /**
     * Returns the current states of the sub maps (which ones are enabled/disabled).
     */
    public final Map<StringId, SubMapCore> getSubMapStates()
    {
        final Map<StringId, SubMapCore> states = new LinkedHashMap<StringId, SubMapCore>();
        for(StringId id : subMaps.keySet())
        {
            final SubMapCore state = subMaps.get(id);
            // Unboxing throws a NullPointerException if a sub map has no enabled flag, so every
            // sub map must carry one. The returned map is new but holds the same sub map objects.
            state.getEnabled().booleanValue();
            states.put(id, state);
        }

        return states;
    }
}
