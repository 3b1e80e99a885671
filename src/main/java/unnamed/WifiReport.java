/*
 * Bundles a list of Wi-Fi scan results with the device position and the device and map info taken
 * at creation. writeTo serializes the report as one gzip-compressed JSON object: report metadata
 * first, then a wifiArray with one object per scan. toString gives a readable text form of the
 * same data.
 */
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
        // The caller's list is kept, not copied, so later changes to that list show up in this
        // report.
        this.wifiScans = wifiMeasurements;
        this.location = myPosition;
        // Stamped when the report is built, not when it is written, so a report that is retried
        // later keeps its original time.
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
        // must be non-null. mapVersionId, subMapId and subMapType are optional and are
        // omitted when null.
        final JsonWriter jg = new EncodingStreamFactory().createGenerator(new GZIPOutputStream(outputStream), CharsetName.UTF8);
        jg.writeStartObject();
        jg.writeField("sentTime", sentTime);
        jg.writeField("uid", info.deviceId);
        jg.writeField("mapId", info.mapId);
        jg.writeField("mapVersion", info.mapVersion.intValue());
        if(info.mapVersionId != null)
        {
            jg.writeField("mapVersionId", info.mapVersionId);
        }
        if(info.subMapId != null)
        {
            jg.writeField("subMapId", info.subMapId.value);
        }
        if(info.subMapType != null)
        {
            jg.writeField("subMapType", info.subMapType.label);
        }
        jg.writeField("custId", info.customerId);
        jg.writeField("latitude", location.getLatitude());
        jg.writeField("longitude", location.getLongitude());
        jg.writeField("floorNr", location.floorNr.floorNumber.intValue());
        // The raw version string is passed through SdkVersion, so the output carries its toString
        // form.
        jg.writeField("sdkVersion",
                         new SdkVersion(info.sdkVersion)
                                 .toString());
        jg.startArray("wifiArray");
        // Scans are written in list order; an empty list gives an empty wifiArray.
        for(int i = 0, len = wifiScans.size(); i < len; i++)
        {
            final WifiMeasurement scanResult = wifiScans.get(i);
            jg.writeStartObject();
            jg.writeField("dataTime", scanResult.timeInMillis);
            jg.writeField("dataTimeNano", scanResult.timeInNanos);
            jg.writeField("bssid", scanResult.bssid.value);
            jg.writeField("ssid", scanResult.ssid);
            jg.writeField("capabilities", scanResult.capabilities);
            jg.writeField("frequency", scanResult.frequency);
            // level carries the RSSI as a double.
            jg.writeField("level", scanResult.getRssi().doubleValue());
            jg.writeEndObject();
        }
        jg.endArray();
        jg.writeEndObject();
        // Closing the generator finishes the JSON document.
        jg.close();
    }

    @Override
    public final String toString()
    {
        // One header line comes first, then one line per scan, each ended by a newline.
        String str = "sentTime: "+sentTime+", deviceId: "+info.deviceId+", mapId: "+ info.mapId+", customerId: "+ info.customerId+"\n";
        for(int i = 0; i < wifiScans.size(); i++)
        {
            str += wifiScans.get(i).toString()+"\n";
        }

        return str;
    }

}
