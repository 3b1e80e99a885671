/*
 * Value holder for device identifiers, map and submap details and phone metadata. sentTime is
 * stamped from MathUtil.currentTimeMillisGmt() in the constructor and can be restamped with
 * refreshSentTime, while startTime is whatever the caller passes in. sdkVersion is stored only in
 * its string form, and toString gives a bracketed key=value summary.
 */
package unnamed;

/** Describes the deviceId and various items of metadata about the
 * current map/mapping setup
 *
 */
public final class DeviceInfo {
  String deviceId;
  String customerId;
  String mapId;
  Integer mapVersion;
  String mapVersionId;
  StringId subMapId;
  PathType subMapType;
  String sdkVersion;
  /**
   * Milliseconds from MathUtil.currentTimeMillisGmt(), set at construction and on each
   * refreshSentTime call.
   */
  Long sentTime;
  String phoneManufacturer;
  String phoneModel;
  String phoneProduct;
  String phoneFingerprint;
  Long startTime;

  public DeviceInfo(String deviceId,
                    String customerId,
                    String mapId,
                    Integer mapVersion,
                    String mapVersionId,
                    StringId subMapId,
                    PathType subMapType,
                    SdkVersion sdkVersion,
                    String phoneManufacturer,
                    String phoneModel,
                    String phoneProduct,
                    String phoneFingerprint,
                    Long startTime) {
    this.deviceId = deviceId;
    this.customerId = customerId;
    this.mapId = mapId;
    this.mapVersion = mapVersion;
    this.mapVersionId = mapVersionId;
    this.subMapId = subMapId;
    this.subMapType = subMapType;
    // Converted at once, so a null sdkVersion throws NullPointerException here.
    this.sdkVersion = sdkVersion.toString();
    this.sentTime = MathUtil.currentTimeMillisGmt();
    this.phoneManufacturer = phoneManufacturer;
    this.phoneModel = phoneModel;
    this.phoneProduct = phoneProduct;
    this.phoneFingerprint = phoneFingerprint;
    this.startTime = startTime;
  }

  /**
   * Null fields appear as "null", because StringBuilder.append writes null that way.
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // subMapId and subMapType are not included in this output.
    sb.append("DeviceInfo [deviceId=").append(deviceId).append(", customerId=").
      append(customerId).append(", mapId=").
      append(mapId).append(", mapVersion=").
      append(mapVersion).append(", mapVersionId=").
      append(mapVersionId).
      append(", sdkVersion=").append(sdkVersion).
      append(", sentTime=").append(sentTime).
      append(", phoneManufacturer=").
      append(phoneManufacturer).
      append(", phoneModel=").append(phoneModel)
      .append(", phoneProduct=").
      append(phoneProduct).
      append(", phoneFingerprint=").
      append(phoneFingerprint).
      append(", startTime=").
      append(startTime).append("]");
    return sb.toString();
  }

  /**
   * Only sentTime changes; all other fields keep their constructor values.
   */
  public void refreshSentTime() {
    this.sentTime = MathUtil.currentTimeMillisGmt();
  }
}
