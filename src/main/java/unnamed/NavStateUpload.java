/*
 * Holds one nav-state request body: a batch or a single sample, with device, map, customer and SDK
 * identifiers. writeTo streams it as gzip-compressed UTF-8 JSON with a navStateArray holding one
 * object per sample. The uploader restamps sentTime just before writing, so the value written is
 * the one it compares with the server's reply.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import com.dorvofen.location.FloorMapInfo;

public final class NavStateUpload {
	
	/**
	 * Package-visible so the uploader can restamp it; the uploader compares the long the server
	 * returns against this value.
	 */
	long sentTime;
	private String uid;
	private String mapId;
	private String mapVersionId;
	private String custId;
	private String sdkVersion;
	private ArrayList<LocationSample> samples;
	
	public NavStateUpload(ArrayList<LocationSample> samples, String uid, String mapId, String custId, String mapVersionId, SdkVersion sdkVersion) {
		this.samples = samples;
		this.sentTime = MathUtil.currentTimeMillisGmt();
		this.uid = uid;
		this.mapId = mapId;
		this.mapVersionId = mapVersionId;
		this.custId = custId;
		this.sdkVersion = sdkVersion.toString();
	}
	
	public NavStateUpload(LocationSample sample, String uid, String mapId, String custId, String mapVersionId, SdkVersion sdkVersion) {
		this.samples = new ArrayList<LocationSample>();
		samples.add(sample);
		this.sentTime = MathUtil.currentTimeMillisGmt();
		this.uid = uid;
		this.mapId = mapId;
		this.mapVersionId = mapVersionId;
		this.custId = custId;
		this.sdkVersion = sdkVersion.toString();
	}
	
	public final void writeTo(OutputStream stream) throws IOException {
		
		EncodingStreamFactory fact = new EncodingStreamFactory();
		GZIPOutputStream gzStream = new GZIPOutputStream(stream);
		JsonWriter writer = fact.createGenerator(gzStream, CharsetName.UTF8);
		writer.writeStartObject();
		{
			writer.writeField("sentTime", this.sentTime);
			writer.writeField("uid", this.uid);
			writer.writeField("mapId", this.mapId);
			writer.writeField("mapVersionId", this.mapVersionId);
			writer.writeField("custId", this.custId);
			writer.writeField("sdkVersion", this.sdkVersion);
			writer.startArray("navStateArray");
			
				int len = samples.size();
				for(int i=0; i<len; ++i)
				{
					LocationSample sample = samples.get(i);
					writer.writeStartObject();
					{
						writer.writeField("dataTime", sample.time);
						writer.writeField("latitude", sample.latitude);
						writer.writeField("longitude", sample.longitude);
						FloorMapInfo floor = sample.floor;
						// Only the floor number is written; the sample's floor and its number must
						// be non-null here or the write throws.
						writer.writeField("floorNr", floor.floorNumber.intValue());
						writer.writeField("uncertaintyRadius", sample.uncertaintyRadius);
						writer.writeField("heading", sample.heading);
						writer.writeField("steps", sample.steps);
					}
					writer.writeEndObject();
				}
			writer.endArray();
		}
		writer.writeEndObject();
		writer.close();
	}
	
	public final String toString()
	{
		// Lists each sample on its own line after a header; the map version id and SDK version are
		// left out.
		String msg = "sentTime: "+this.sentTime+", uid: "+this.uid+", mapId: "+this.mapId+", custId: "+this.custId+"\n";
		
		for(int i=0; i<this.samples.size(); ++i)
			msg += samples.get(i).toString() + "\n";
		
		return msg;

	}
}
