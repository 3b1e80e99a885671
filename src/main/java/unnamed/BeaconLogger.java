/*
 * Singleton that writes one text line per measurement to writer, each line made of a tag, a
 * timestamp and, for beacon and wifi data, a JSON object built in a byte buffer. The three log
 * methods emit output only while state is RUNNING and logScope is ALL; otherwise they do nothing.
 * A new instance starts as NOT_STARTED, so nothing is written until other code sets state to
 * RUNNING.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

public final class BeaconLogger {

  /**
   * Created lazily by getInstance and shared by every caller afterwards.
   */
  private static BeaconLogger INSTANCE = null;

  public ServiceState state;
  LogScope logScope;
  /** Where the lines go: standard output (on a device, the Android log). */
  public PrintWriter writer = new PrintWriter(System.out, true);

  protected BeaconLogger() {
    PositionConfig.getInstance();
    state = ServiceState.NOT_STARTED;
    logScope = LogScope.ALL;
  }

  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public synchronized static BeaconLogger getInstance() {
    if (INSTANCE == null) INSTANCE = new BeaconLogger();
    return INSTANCE;
  }

  /**
   * Writes one "$ABLT" line per map entry; the key itself is not written, since the nested
   * beaconId object is taken from measurement.beaconId.
   */
  public void logBeacons(long tStamp,
                         Map<BeaconId, IBeaconMeasurement> map) {
    if (state.equals(ServiceState.RUNNING)
      && logScope.equals(LogScope.ALL)) {
      for (BeaconId id : map.keySet()) {
        try {
          IBeaconMeasurement measurement = map.get(id);
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          // A fresh generator per entry writes UTF-8 into out; this local writer shadows the
          // field, which is why the output line goes through this.writer.
          JsonWriter writer = new EncodingStreamFactory().createGenerator(out, CharsetName.UTF8);
          writer.writeStartObject();
          writer.writeFieldName("beaconId");
          writer.writeStartObject();
          new BeaconIdSerializer();
          BeaconId beaconId = measurement.beaconId;
          writer.writeField("uuid", beaconId.uuid);
          writer.writeField("major", beaconId.major.intValue());
          writer.writeField("minor", beaconId.minor.intValue());
          writer.writeEndObject();
          writer.writeField("name", measurement.name);
          writer.writeField("rssi", measurement.rssi);
          writer.writeField("txPower", measurement.txPower);
          writer.writeField("timeInNanos", measurement.timeInNanos);
          writer.writeField("frequency", measurement.frequency);
          writer.writeEndObject();
          // The generator is closed before out.toByteArray() so that its buffered output has
          // reached out.
          writer.close();
          // For tStamp 42 the line reads "$ABLT 42 " followed by the JSON object, such as
          // {"beaconId":{"uuid":...},"name":...}.
          String msg = String
            .format("$ABLT %d %s",
              tStamp,
              new String(out.toByteArray(), "UTF-8"));
          this.writer.println(msg);
        } catch (JsonException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Same steps as logBeacons, but under the "$ABGT" tag with a flat object holding the id's value,
   * rssi, timeInNanos and frequency.
   */
  public void logWifi(long tStamp,
                      Map<String, GenericBluetoothMeasurement> map) {
    if (state.equals(ServiceState.RUNNING)
      && logScope.equals(LogScope.ALL)) {
      for (String id : map.keySet()) {
        try {
          GenericBluetoothMeasurement measurement = map.get(id);
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          JsonWriter writer = new EncodingStreamFactory().createGenerator(out, CharsetName.UTF8);
          writer.writeStartObject();
          writer.writeField("id", measurement.id.value);
          writer.writeField("rssi", measurement.rssi);
          writer.writeField("timeInNanos", measurement.timeInNanos);
          writer.writeField("frequency", measurement.frequency);
          writer.writeEndObject();
          writer.close();
          String msg = String
            .format("$ABGT %d %s",
              tStamp,
              new String(out.toByteArray(), "UTF-8"));
          this.writer.println(msg);
        } catch (JsonException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void logMessage(String msg) {
    if (state.equals(ServiceState.RUNNING)
      && logScope.equals(LogScope.ALL)) {
      // Stamps with System.nanoTime() rather than a caller-supplied time, and inserts msg as-is
      // without JSON encoding.
      String tmp = String.format("$AMSC %d %s", System.nanoTime(), msg);
      writer.println(tmp);
    }
  }

}
