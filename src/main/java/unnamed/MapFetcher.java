/*
 * Runnable that fetches map data through ResourceCache and parses its top-level JSON object into
 * mapInfo, subMaps and subMapGroups. It installs the resulting MapCore on the LocationManager,
 * reopens the cached data to load the map, selects a floor and reports that loading finished. Each
 * caught exception kind is posted to manager.mainHandler inside its own notifier runnable, and
 * finally closes any stream still held.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

import com.dorvofen.location.CoordinateException;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.LocationManager;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import com.dorvofen.location.SLCoordinate2D;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Fetches and parses map data, then hands it to the owning
 * location manager and reports errors on its handler.
 */
public final class MapFetcher implements Runnable {

  private SLCoordinate2D geoRef;
  private String mapId;
  final LocationManager manager;

  /**
   * The coord2D argument is not stored; geoRef stays null, and that null is what loadMap
   * receives below.
   */
  public MapFetcher(LocationManager owner, String mapId, SLCoordinate2D coord2D) {
    this.manager = owner;
    this.mapId = mapId;
    this.geoRef = null;
  }

  @Override
  public void run() {
    InputStream stream = null;
    ResourceCache cache =
      new ResourceCache(LocationManager.getContext(manager));
    try {
      // The value returned by fetch becomes floorLevel and, together with mapId, selects the
      // cached data for both open calls below, so it must be set first.
      manager.floorLevel = cache.fetch(mapId, manager.apiKey, LocationManager.getDeviceId(LocationManager.getContext(manager)));
      stream = cache.open(mapId, manager.floorLevel);
      JsonReader reader = new EncodingStreamFactory().createParser(stream);
      int guardCounter = 0;
      MapInfo mapInfo = null;
      Map<StringId,SubMap> subMaps = null;
      List<SubMapGroup> subMapGroups = null;
      // Consumes the opening START_OBJECT; each loop pass then reads one field name until the
      // closing END_OBJECT.
      reader.nextToken();
      while (reader.nextToken() != JsonToken.END_OBJECT) {
        // Passes 0 to 9999 go through, so an object with more than 10000 top-level fields raises
        // ParseException.
        if (guardCounter++ >= 10000) {
          throw new ParseException("Hit the iteration threshold, parsing failed.");
        }
        String fieldName = reader.getCurrentName();
        // Advances from the field name to its value before parsing it.
        reader.nextToken();
        if ("mapInfo".equals(fieldName)) {
          mapInfo = MapInfo.parse(reader);
        } else if ("subMaps".equals(fieldName)) {
          // Keeps submaps in file order; a duplicate id replaces the earlier value but keeps its
          // original position.
          subMaps = new LinkedHashMap<StringId,SubMap>();
          while (reader.nextToken() != JsonToken.END_ARRAY) {
            SubMap subMap = SubMap.parse(reader);
            subMaps.put(subMap.getId(), subMap);
          }
        } else if ("subMapGroups".equals(fieldName)) {
          subMapGroups = new ArrayList<SubMapGroup>();
          while (reader.nextToken() != JsonToken.END_ARRAY) {
            subMapGroups.add(SubMapGroup.parse(reader));
          }
        } else if (mapInfo == null || subMaps == null || subMapGroups == null) {
          if (reader.getCurrentToken() != null) {
            reader.skipChildren();
          }
        } else {
          break;
        }
      }
      // Only mapInfo and subMaps are required; subMapGroups may still be null when MapCore is
      // built.
      if (mapInfo == null) {
        throw new MissingFieldException("mapInfo object is missing");
      }
      if (subMaps == null) {
        throw new MissingFieldException("subMaps field is missing");
      }
      MapCore core = new MapCore(mapInfo, subMaps, subMapGroups);
      reader.close();
      manager.mapIndex = core;
      stream.close();
      // Posted only after mapIndex is set, so the runnable runs on the main handler with the new
      // index in place.
      manager.mainHandler.post(new LocationManagerRunnable(this));
      // The first stream was consumed by the parser, so the data is opened again for loadMap to
      // read from the start.
      stream = cache.open(mapId, manager.floorLevel);
      manager.loadMap(new StreamHolder(stream), geoRef);
      stream.close();
      manager.autoSelectFloor();
      LocationManager.notifyLoadingFinished(manager);

    } catch (ClientProtocolException e) {
      manager.mainHandler.post(new ClientErrorNotifier(this, e));
      e.printStackTrace();
    } catch (IOException e) {
      manager.mainHandler.post(new IoErrorNotifier(this, e));
      e.printStackTrace();
    } catch (LocationException e) {
      manager.mainHandler.post(new ErrorMessageNotifier(this, e));
      e.printStackTrace();
    } catch (CoordinateException e) {
      manager.mainHandler.post(new CoordinateErrorNotifier(this, e));
      e.printStackTrace();
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
