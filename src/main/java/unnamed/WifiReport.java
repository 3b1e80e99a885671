package unnamed;

import com.dorvofen.location.SLCoordinate3D;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * A metering report sent to the server
 */
public final class WifiReport
{
    /**
     * Creates a new report. The sentTime field is set already.
     */
    public WifiReport(final ArrayList<WifiMeasurement> wifiMeasurements,
                      final SLCoordinate3D myPosition,
                      final DeviceInfo info)
    {
        this.wifiScans = wifiMeasurements;
        this.location = myPosition;
        // Fixed at creation, so a report sent after retries still carries its creation time.
        this.sentTime = MathUtil.currentTimeMillisGmt();
        this.info = info;
    }



    /**
     * List of the wifi scans in this report.
     */
    private ArrayList<WifiMeasurement> wifiScans;

    private SLCoordinate3D    location;

    /**
     * Timestamp (UTC ms) of when this report was created.
     */
    long                sentTime;

    private DeviceInfo        info;

    public final void writeTo(final OutputStream outputStream)
    throws IOException
    {
        // Writes gzip-compressed UTF-8 JSON. mapVersion, sdkVersion, location and its floor number
        // must be non-null. mapVersionId, deviceType and deviceCategory are optional and are
        // omitted when null.
        final JsonGenerator jg = new EncodingStreamFactory().createGenerator(new GZIPOutputStream(outputStream), CharsetName.UTF8);
        jg.beginObject();
        jg.value("sentTime", sentTime);
        jg.value("uid", info.deviceId);
        jg.value("mapId", info.mapId);
        jg.value("mapVersion", info.mapVersion.intValue());
        if(info.mapVersionId != null)
        {
            jg.value("mapVersionId", info.mapVersionId);
        }
        if(info.deviceType != null)
        {
            // The written key names differ from the field names: deviceType goes out as subMapId
            // and deviceCategory as subMapType.
            jg.value("subMapId", info.deviceType.value);
        }
        if(info.deviceCategory != null)
        {
            jg.value("subMapType", info.deviceCategory.label);
        }
        jg.value("custId", info.customerId);
        jg.value("latitude", location.getLatitude());
        jg.value("longitude", location.getLongitude());
        jg.value("floorNr", location.floorNr.value.intValue());
        // The version is sent in SdkVersion's own string form, not as the raw stored string.
        jg.value("sdkVersion",
                         new SdkVersion(info.sdkVersion)
                                 .toString());
        jg.beginArray("wifiArray");
        for(int i = 0, len = wifiScans.size(); i < len; i++)
        {
            final WifiMeasurement scanResult = wifiScans.get(i);
            jg.beginObject();
            jg.value("dataTime", scanResult.timeInMillis);
            jg.value("dataTimeNano", Long.valueOf(scanResult.timeInNanos).longValue());
            jg.value("bssid", scanResult.bssid.value);
            jg.value("ssid", scanResult.ssid);
            jg.value("capabilities", scanResult.capabilities);
            jg.value("frequency", Integer.valueOf(scanResult.frequency).intValue());
            jg.value("level", scanResult.getRssi().doubleValue());
            jg.endObject();
        }
        jg.endArray();
        jg.endObject();
        jg.close();
    }

    @Override
    public final String toString()
    {
        // One header line, followed by one line per scan.
        String str = "sentTime: "+sentTime+", deviceId: "+info.deviceId+", mapId: "+ info.mapId+", customerId: "+ info.customerId+"\n";
        for(int i = 0; i < wifiScans.size(); i++)
        {
            str += wifiScans.get(i).toString()+"\n";
        }

        return str;
    }

}
