/*
 * Holds radio signal data per network link, indexes which measurement sources appear on which
 * links, and scores candidate positions along those links against observed readings. fromJson
 * builds the link map, and the constructor then derives the source set and the source-to-link
 * index from it once. A later change to links does not refresh them. Each link yields
 * numberOfPoints sample positions spaced distanceInterval apart. computeLikelihoods splits
 * readings by band, scores each sample per band and multiplies the results. The constructor leaves
 * regionIndex null, so it has to be assigned before samplesAt or expandSamples run.
 */
package unnamed;

import com.dorvofen.location.FloorMapInfo;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import com.fasterxml.jackson.core.JsonToken;

public class RadioMap {
    /**
     * Sorted set of every MeasurementId found in any link's radio data; filterUsableReadings uses
     * it to decide which readings the map knows.
     */
    private Set<MeasurementId> sources;
    /**
     * Keyed by link id; fromJson stores each parsed link under its own linkId.
     */
    Map<LinkId, RadioLink> links;
    /**
     * For each known source, the sorted ids of the links whose radio data contains it;
     * samplesForReadings reads it.
     */
    private Map<MeasurementId, Set<LinkId>> sourcesToLinks;
    /**
     * Floor lookup for links, used by samplesAt and expandSamples.
     */
    NetworkMap regionIndex;

    /**
     * Configuration shared by all instances, loaded once when the class initializes.
     */
    private static PositionConfig config;

    static {
        config = PositionConfig.getInstance();
    }

    /**
     * Starts from an empty link map, so sources and the index are empty and isAvailable is false.
     */
    protected RadioMap() {
        this(new HashMap<LinkId, RadioLink>());
    }

    private RadioMap(Map<LinkId, RadioLink> links) {
        this.links = links;
        this.regionIndex = null;
        // The sources must be collected before indexSources runs, because indexSources iterates
        // over them.
        this.sources = collectSources();
        this.sourcesToLinks = indexSources();
    }

    /**
     * Null links give an empty set. The TreeSet orders and deduplicates the ids, so a source heard
     * on many links appears once.
     */
    private Set<MeasurementId> collectSources() {
        Set<MeasurementId> result = new TreeSet<MeasurementId>();
        if (links == null) return result;

        for (LinkId linkId : links.keySet()) {
            RadioLink link = links.get(linkId);
            result.addAll(link.radioData.keySet());
        }

        return result;
    }

    /**
     * Checks every source against every link, so 3 sources and 4 links mean 12 lookups. Links with
     * null radio data are skipped. Each source in the set gets an entry.
     */
    private Map<MeasurementId, Set<LinkId>> indexSources() {
        Map<MeasurementId, Set<LinkId>> result = new HashMap<MeasurementId, Set<LinkId>>();
        if (links == null) return result;

        Set<LinkId> linkIds = links.keySet();
        for (MeasurementId source : sources) {
            Set<LinkId> sourceLinkIds = new TreeSet<LinkId>();
            for (LinkId linkId : linkIds) {
                RadioLink link = links.get(linkId);
                boolean containsSource = link.radioData != null && link.radioData.containsKey(source);
                if (containsSource) {
                    sourceLinkIds.add(linkId);
                }
            }
            result.put(source, sourceLinkIds);
        }
        return result;
    }

    /**
     * Link details are listed only when isAvailable holds; otherwise a single status line follows
     * the header.
     */
    public String toString() {
        String res = "WiFi map informmation: \n";
        if (isAvailable()) {
            res += "radio map is available!\n";
            for (LinkId linkId : links.keySet()) {
                res += links.get(linkId).toString() + "\n";
            }
        } else {
            res += "radio map is not available!\n";
        }
        return res;
    }

    /**
     * regionIndex is not part of hashing or equality, so maps with the same links but different
     * region indexes are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((sources == null) ? 0 : sources.hashCode());
        result = prime * result
                + ((sourcesToLinks == null) ? 0 : sourcesToLinks.hashCode());
        result = prime * result + ((links == null) ? 0 : links.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RadioMap other = (RadioMap) obj;
        if (sources == null) {
            if (other.sources != null)
                return false;
        } else if (!sources.equals(other.sources))
            return false;
        if (sourcesToLinks == null) {
            if (other.sourcesToLinks != null)
                return false;
        } else if (!sourcesToLinks.equals(other.sourcesToLinks))
            return false;
        if (links == null) {
            if (other.links != null)
                return false;
        } else if (!links.equals(other.links))
            return false;
        return true;
    }

    /**
     * A reading is kept only if its source is in the map and its RSSI is strictly above
     * minWifiExpectedLevel; a reading exactly at that level is dropped. Input order is preserved.
     */
    public final List<? extends Measurement> filterUsableReadings(List<? extends Measurement> data) {
        List<Measurement> ret = new ArrayList<Measurement>();
        for (Measurement d : data){
            MeasurementId id = d.getId();
            if ((sources.contains(id)) &&
                    (d.getRssi() > config.minWifiExpectedLevel)) {
                    ret.add(d);
            }
        }
        return ret;
    }

    /**
     * Both the link map and the region index must be present; an empty link map counts as
     * unavailable.
     */
    public boolean isAvailable() {
        boolean linkExist = links != null && !links.isEmpty();
        boolean indexExist = regionIndex != null;

        return linkExist && indexExist;
    }

    /**
     * generate sample net positions on all the links
     *
     * @return array of sample position
     */
    public final ArrayList<NetPos> generateSamples() {
        // A link with numberOfPoints 3 and distanceInterval 2.0 yields distances 0, 2 and 4, and a
        // link with zero points yields none. The order across links follows HashMap iteration.
        ArrayList<NetPos> samples = new ArrayList<NetPos>();
        for (LinkId linkId : links.keySet()) {
            final RadioLink link = links.get(linkId);
            for (int j = 0; j < link.numberOfPoints; ++j) {
                samples.add(new NetPos(linkId, link.distanceInterval * j));
            }
        }
        return samples;
    }

    /**
     * generate sample net positions on a floor
     *
     * @param floor the floor you are interested in extracting
     * @return array of sample position
     */
    public final ArrayList<NetPos> samplesAt(final FloorMapInfo floor) {
        // Needs a non-null regionIndex. Only links the index places on the given floor contribute
        // samples.
        ArrayList<NetPos> ret = new ArrayList<NetPos>();
        for (LinkId linkId : links.keySet()) {
            final RadioLink link = links.get(linkId);
            if (regionIndex.linkOnFloor(link.linkId, floor)) {
                for (int j = 0; j < link.numberOfPoints; ++j) {
                    ret.add(new NetPos(linkId, link.distanceInterval * j));
                }
            }
        }
        return ret;
    }

    /**
     * Returns every sample of every link on the floors touched by the input, not the input samples
     * themselves; an empty input gives an empty result.
     */
    public final ArrayList<NetPos> expandSamples(ArrayList<NetPos> input) {
        // collect a set of floors of these samples
        Set<FloorMapInfo> floors = new TreeSet<FloorMapInfo>();
        for (int i = 0; i < input.size(); i++) {
            NetPos p = input.get(i);
            // The list must have at least two entries. Only links whose first two listed floors
            // are equal add a floor, so links that join two floors add none.
            List<FloorMapInfo> fs = regionIndex.getLinkFloors(p.linkId);
            if (fs.get(0).equals(fs.get(1))) {
                floors.add(fs.get(0));
            }
        }

        ArrayList<NetPos> ret = new ArrayList<NetPos>();
        // A link that regionIndex places on more than one collected floor has its samples added
        // once per floor.
        for (LinkId linkId : links.keySet()) {
            final RadioLink link = links.get(linkId);
            for (FloorMapInfo floor : floors) {
                if (regionIndex.linkOnFloor(link.linkId, floor)) {
                    for (int j = 0; j < link.numberOfPoints; ++j) {
                        ret.add(new NetPos(linkId, link.distanceInterval * j));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * generate sample net positions on a list of observations
     *
     * @param data measured radio signal
     * @return array of sample position
     */
    public final ArrayList<NetPos> samplesForReadings(List<? extends Measurement> data) {
        // Sources unknown to the map are ignored. The TreeSet merges link ids, so a link heard by
        // several readings is sampled once, in sorted link order.
        Set<LinkId> linkIds = new TreeSet<LinkId>();
        for (Measurement d : data) {
            Set<LinkId> ls = sourcesToLinks.get(d.getId());
            if (ls != null) {
                linkIds.addAll(ls);
            }
        }
        return samplesForLinks(linkIds);
    }

    private ArrayList<NetPos> samplesForLinks(Set<LinkId> linkIds) {
        ArrayList<NetPos> ret = new ArrayList<NetPos>();
        for (LinkId linkId : linkIds) {
            for (NetPos p : samplesForLink(linkId)) {
                ret.add(p);
            }
        }
        return ret;
    }

    /**
     * The link id must be in links. Ids reaching here come from sourcesToLinks, which is built
     * from links.
     */
    private ArrayList<NetPos> samplesForLink(LinkId linkId) {
        ArrayList<NetPos> ret = new ArrayList<NetPos>();
        RadioLink l = links.get(linkId);
        for (int j = 0; j < l.numberOfPoints; j++) {
            ret.add(new NetPos(linkId, l.distanceInterval * j));
        }
        return ret;
    }

    /**
     * compute the likelihoods for sample net positions based on observations on links
     */
    public final double[] computeLikelihoods(final List<? extends Measurement> data, final List<NetPos> samples) {
        // Returns one weight per sample, aligned with samples. A band that contributes nothing
        // leaves the factor at 1, so empty data gives all ones. Both modes merge iBeacon and
        // generic BLE readings into one group and treat the bands as independent factors.
        if (config.useRelativeWifi) {
            List<Measurement> wifi2 = filterBySignalType(data, FrequencyBand.WIFI_2_4GHz);
            List<Measurement> wifi5 = filterBySignalType(data, FrequencyBand.WIFI_5GHz);
            List<Measurement> blue = filterBySignalType(data, FrequencyBand.BLE_IBEACON);
            blue.addAll(filterBySignalType(data, FrequencyBand.BLE_GENERIC));


            double[] ret = MathUtil.ones(samples.size());
            // In relative mode a band is used only with strictly more than minNrWifi readings. The
            // normalized fit needs several points to be meaningful.
            if (wifi2.size() > config.minNrWifi) {
                double[] likelihoods = likelihoodsNormalized(wifi2, samples, config.wifiMeasurementVariance);
                MathUtil.multiplyInPlace(ret, likelihoods);
            }
            if (wifi5.size() > config.minNrWifi) {
                double[] likelihoods = likelihoodsNormalized(wifi5, samples, config.wifiMeasurementVariance);
                MathUtil.multiplyInPlace(ret, likelihoods);
            }
            if (blue.size() > config.minNrWifi) {
                double[] likelihoods = likelihoodsNormalized(blue, samples, config.bluetoothMeasurementVariance);
                MathUtil.multiplyInPlace(ret, likelihoods);
            }

            return ret;
        } else {
            List<Measurement> wifi2 = filterBySignalType(data, FrequencyBand.WIFI_2_4GHz);
            List<Measurement> wifi5 = filterBySignalType(data, FrequencyBand.WIFI_5GHz);
            List<Measurement> blue = filterBySignalType(data, FrequencyBand.BLE_IBEACON);
            blue.addAll(filterBySignalType(data, FrequencyBand.BLE_GENERIC));


            double[] ret = MathUtil.ones(samples.size());
            // In absolute mode a single reading in a band is enough.
            if (!wifi2.isEmpty()) {
                MathUtil.multiplyInPlace(ret, likelihoodsForSamples(wifi2, samples, config.wifiMeasurementVariance));
            }
            if (!wifi5.isEmpty()) {
                MathUtil.multiplyInPlace(ret, likelihoodsForSamples(wifi5, samples, config.wifiMeasurementVariance));
            }
            if (!blue.isEmpty()) {
                MathUtil.multiplyInPlace(ret, likelihoodsForSamples(blue, samples, config.bluetoothMeasurementVariance));
            }

            return ret;
        }

    }

    /**
     * Scores each sample by comparing every observed RSSI with the level the link predicts for
     * that source at the sample's distance.
     */
    private double[] likelihoodsForSamples(final List<? extends Measurement> data, final List<NetPos> samples,
                                           final double sigma) {
        int obsCount = data.size();
        int sampleCount = samples.size();
        double[] obs = readingValues(data);
        double[] result = new double[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            NetPos p = samples.get(i);
            double[] expected = expectedRssi(p, data);
            // multiply the likelihoods of all observations
            result[i] = 1;
            for (int j = 0; j < obsCount; j++) {
                // The expected level is raised to minWifiExpectedLevel before differencing. If
                // that floor were -100, a reading of -70 against a prediction of -120 would give a
                // difference of 30, not 50.
                expected[j] = Math.max(expected[j], config.minWifiExpectedLevel);
                double diff = obs[j] - expected[j];
                // Each factor is clamped from below, so a single outlying reading cannot drive the
                // product to zero.
                result[i] *= clampedLikelihood(diff, sigma);
            }
        }
        return result;
    }

    /**
     * Like likelihoodsForSamples, but it first removes a linear trend between the difference and
     * the expected level before scoring.
     */
    private double[] likelihoodsNormalized(final List<? extends Measurement> data, final List<NetPos> samples,
                                           final double sigma) {
        int obsCount = data.size();
        int sampleCount = samples.size();
        double[] obs = readingValues(data);
        double[] ret = new double[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            NetPos p = samples.get(i);
            double[] expected = expectedRssi(p, data);

            // calculate differences
            List<Double> x = new ArrayList<Double>();
            List<Double> y = new ArrayList<Double>();
            for (int j = 0; j < expected.length; j++) {
                // Only predictions above the floor take part in the fit; the rest are set to the
                // floor and still scored below.
                if (expected[j] > config.minWifiExpectedLevel) {
                    x.add(obs[j] - expected[j]);
                    y.add(expected[j]);
                } else {
                    expected[j] = config.minWifiExpectedLevel;
                }
            }

            // fit line to compensate for offset and scale
            double slope = 0;
            // With fewer than two usable points the slope stays 0, and the residual is the plain
            // difference from the floored prediction.
            if (x.size() >= 2) {
                slope = MathUtil.weightedSlope(y, x);
            }

            // calculate residuals from fit
            double[] residual = new double[expected.length];
            for (int j = 0; j < residual.length; j++) {
                // The fitted correction is zero at an expected level of -100. With slope 0.1,
                // expected -60 and observed -52, the estimate is 4 and the residual is -52 + 60 -
                // 4 = 4.
                double estimate = 0 + slope * (expected[j] - (-100.0));
                residual[j] = obs[j] - estimate - expected[j];
            }

            // multiply the likelihoods of all observations
            ret[i] = 1;
            for (int j = 0; j < obsCount; j++) {
                ret[i] *= clampedLikelihood(residual[j], sigma);
            }
        }
        return ret;
    }

    /**
     * The Gaussian density of the deviation, but never below minWifiLikelihood.
     */
    private static double clampedLikelihood(double x, double sigma) {
        return Math.max(MathUtil.gaussianDensity(x, sigma),
                config.minWifiLikelihood);
    }

    /**
     * Returns a new mutable list, which computeLikelihoods relies on when it appends generic BLE
     * readings to the iBeacon list.
     */
    public static List<Measurement> filterBySignalType(final List<? extends Measurement> data,
                                                       final FrequencyBand band) {
        ArrayList<Measurement> ret = new ArrayList<Measurement>();
        for (Measurement d : data) {
            if (d.getBand().equals(band))
                ret.add(d);
        }
        return ret;
    }

    /**
     * The values follow the order of data, the same order readingValues uses, so index j in both
     * arrays refers to the same reading.
     */
    private double[] expectedRssi(final NetPos p, final List<? extends Measurement> data) {
        double[] ret = new double[data.size()];
        int j = 0;
        for (Measurement d : data) {
            ret[j++] = links.get(p.linkId).signalAt(p.distance, d.getId());
        }
        return ret;
    }

    private static double[] readingValues(final List<? extends Measurement> readings) {
        double[] ret = new double[readings.size()];
        int j = 0;
        for (Measurement d : readings) {
            ret[j++] = d.getRssi();
        }
        return ret;
    }

    /**
     * Reads an object's fields until END_OBJECT. Each pass takes the field name and then advances
     * to its value. A single counter shared by both loops caps the total iterations at ten
     * million.
     */
    public static RadioMap fromJson(JsonReader reader) throws LocationException, IOException {
        Map<LinkId, RadioLink> links = null;
        int i = 0;
        List<MeasurementId> measureIds = new ArrayList<MeasurementId>();
        while (reader.nextToken() != JsonToken.END_OBJECT) {
            if (i++ >= 10000000) {
                throw new ParseException("Hit the iteration threshold, parsing failed.");
            }

            String name = reader.getCurrentName();
            JsonToken token = reader.nextToken();          //gets the value token associated with the name token

            if ("radioLinks".equals(name)) {
                links = new HashMap<LinkId, RadioLink>();
                token = reader.getCurrentToken();
                // radioLinks must hold an array; any other value fails the parse.
                if (token != JsonToken.START_ARRAY)
                    throw new ParseException("Parsing failed, radio map error.");

                token = reader.nextToken();
                while (token != JsonToken.END_ARRAY) {
                    if (i++ >= 10000000) {
                        throw new ParseException("Hit the iteration threshold, parsing failed.");
                    }
                    // The same measureIds list is passed to every link parse.
                    RadioLink link = RadioLink.parse(reader, measureIds);
                    // A link whose id repeats replaces the one parsed before it.
                    links.put(link.linkId, link);
                    token = reader.nextToken();
                }
            } else if ("monitoredRegions".equals(name)) {
                RegionParser regionParser = new RegionParser();
                regionParser.parse(reader);
            }

            // This check runs after every field, so radioLinks has to be the first field; any
            // field before it raises MissingFieldException. An empty object skips the loop and
            // builds a map from null links, which collectSources and indexSources accept.
            if (links == null) {
                throw new MissingFieldException("radioLinks object is missing");
            }
        }
        return new RadioMap(links);
    }
}
