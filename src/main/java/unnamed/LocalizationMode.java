/*
 * Lists four localization modes; copyValues returns a fresh, modifiable array.
 */
package unnamed;

public enum LocalizationMode {
   DR_ONLY,
   WIFI_ONLY,
   DR_WIFI,
   SUBPATH;


   public static LocalizationMode[] copyValues() { return values().clone(); }
}
