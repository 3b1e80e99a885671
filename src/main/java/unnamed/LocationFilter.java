package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reweights particles from radio readings, or reinitializes them from local, floor or global
 * candidates, with a health counter gating the reinit.
 */
public final class LocationFilter {

    // Dependencies
    public RadioMap database;
    PositionConfig config = PositionConfig.getInstance();

    // Output
    HealthState healthState;
    boolean wifiUsed;

    /**
     * Stays null if the radio map is unavailable at construction.
     */
    private ArrayList<NetPos> candidates; // All database positions, used for global reinitialization

    public LocationFilter(RadioMap database) {
        this.database = database;
        if (this.database.isAvailable()) {
            this.candidates = this.database.generateSamples();
        }
        healthState = new HealthState(this);
        wifiUsed = false;
    }

    /**
     * Computes the log10 of the summed weights, normalized by the number of measurements and particles
     */
    private static double computeError(double[] realWeights, int numberOfMeasurements, int numberOfParticles) {
        // Per-measurement log10 of the mean weight. Weights summing to 0.5 over 100 particles with
        // 2 measurements give (log10 0.5 − 2) / 2 ≈ −1.15. All-zero weights give −Infinity.
        return Math.log10(MathUtil.sum(realWeights)) / numberOfMeasurements - Math.log10(numberOfParticles) / numberOfMeasurements;
    }

    /**
     * Updates the particles based on the supplied measured values.
     */
    public final UpdateResult update(ParticleSet particles, List<? extends Measurement> measureds, boolean isLocationEstimated, boolean isPressureReliable, double totalStepTimeDiff) {

        // Filtered the RSS values that are not available
        List<? extends Measurement> filteredWifis = database.filterUsableReadings(measureds);

        // Check if the number of used RSS values exceeds the configured threshold
        wifiUsed = exceedsApLimit(filteredWifis);

        // If we are supposed to always do global reinitialization, we try to apply to all potential candidate locations
        if (config.alwaysDoGlobalReinit) {
            if (config.useQuickReinit) {
                // A threshold of NEGATIVE_INFINITY resamples unless the error is −Infinity or NaN.
                applyCandidates(particles, filteredWifis, database.samplesForReadings(filteredWifis), Double.NEGATIVE_INFINITY);
            } else {
                applyCandidates(particles, filteredWifis, candidates, Double.NEGATIVE_INFINITY);
            }
            healthState.reset();
            return UpdateResult.GLOBAL_REINIT;
        }

        // Configure health threshold
        healthState.configure(isPressureReliable, totalStepTimeDiff);

        if (!wifiUsed) {
            return UpdateResult.NO_USED_WIFI;
        }

        // Keeps computeError from dividing by zero measurements, even if the AP limit check
        // passes.
        if (filteredWifis.isEmpty()) {
            return UpdateResult.NO_USED_WIFI;
        }

        // We compute a preliminary update based on the current database
        // This can be used for both re-initialization (local re-init) and high-precision weight-assignment (short-time-interval-reinit)
        double rawError = 0;
        double[] weightsToApply = database.computeLikelihoods(filteredWifis, particles.particles);
        rawError = computeError(weightsToApply, filteredWifis.size(), particles.particles.size());

        // The error distance is high enough, so we do a weight-based update with the new, updated weights

        if (rawError > config.wifiReinitThresh) {
            for (int i = 0; i < particles.particles.size(); i++) {
                particles.scaleWeight(i, weightsToApply[i]);
            }
            MathUtil.normalize(particles.weights);
            particles.resample();

            // We increase the health state
            healthState.counter = Math.min(healthState.upperBound, ++healthState.counter);
            // Once set, verified stays true until reset.
            healthState.verified = healthState.verified || healthState.counter >= healthState.upperBound;
            return UpdateResult.STANDARD_UPDATE;
        }

        // If adding the local candidates gives enough error distance to be justified, we do the local reinitialization
        if (config.localReinitEnabled && filteredWifis.size() >= config.minNrRadioForReinit) {

            // Collects the links of the particles and their adjacent links
            Set<LinkId> particleLinks = new TreeSet<>();
            for (int i = 0; i < particles.particles.size(); i++) {
                particleLinks.add(particles.particles.get(i).linkId);
            }
            // The TreeSet removes duplicate links, so adjacent links shared by several particles
            // are sampled once.
            Set<LinkId> localLinks = new TreeSet<>(particleLinks);
            for (LinkId linkId : particleLinks) {
                localLinks.addAll(database.regionIndex.getAdjacentLinks(linkId));
            }

            // Samples positions along each of the collected links
            ArrayList<NetPos> localSamples = new ArrayList<>();
            for (LinkId linkId : localLinks) {
                RadioLink sampling = database.links.get(linkId);
                for (int i = 0; i < sampling.numberOfPoints; i++) {
                    // Samples at 0, spacing, 2·spacing and so on. A count of 3 with spacing 1.5
                    // gives distances 0, 1.5 and 3.0.
                    localSamples.add(new NetPos(linkId, sampling.distanceInterval * i));
                }
            }

            if (applyCandidates(particles, filteredWifis, localSamples, config.wifiReinitThresh)) {
                return UpdateResult.LOCAL_REINIT;
            }
        }

        // We decrease the health state and check if it permits a reinitialization
        healthState.counter = Math.max(healthState.lowerBound, --healthState.counter);
        boolean requestReinit;
        // Reinit is requested once the counter reaches lowerBound or timeDiff exceeds the time
        // threshold. Reliable pressure uses its own time threshold.
        if (healthState.pressureReliable) {
            if (healthState.counter > healthState.lowerBound && !(healthState.timeDiff > healthState.filter.config.wifiReinitTimeThresholdExtraIfPressure)) {
                requestReinit = false;
            } else {
                requestReinit = true;
            }
        } else {
            if (healthState.counter > healthState.lowerBound && !(healthState.timeDiff > healthState.filter.config.wifiReinitTimeThreshold)) {
                requestReinit = false;
            } else {
                requestReinit = true;
            }
        }
        if (!requestReinit) {
            return UpdateResult.NO_UPDATE_HEALTHSTATE;
        }

        // A requested reinit still needs an estimated location and at least minNrRadioForReinit
        // readings.
        if (!isLocationEstimated || filteredWifis.size() < config.minNrRadioForReinit) {
            return UpdateResult.NO_UPDATE_NAVFILTER;
        }

        // Apply floor-reinit if the error with the expanded samples is high enough
        if (database.regionIndex.isMultiFloor() && config.floorReinitEnabled) {
            boolean floorReinit = applyCandidates(particles, filteredWifis, database.expandSamples(particles.particles), config.wifiReinitFloorThresh);
            if (floorReinit) {
                healthState.reset();
                return UpdateResult.FLOOR_REINIT;
            }
        }

        // We only try a global reinit if the floor re-init was unsuccessful
        if (config.globalReinitEnabled) {

            boolean globalReinit;

            if (config.useQuickReinit) {
                globalReinit = applyCandidates(particles, filteredWifis, database.samplesForReadings(filteredWifis), config.wifiReinitGlobalThresh);
            } else {
                globalReinit = applyCandidates(particles, filteredWifis, candidates, config.wifiReinitGlobalThresh);
            }

            if (globalReinit) {
                healthState.reset();
                return UpdateResult.GLOBAL_REINIT;
            }
        }

        return UpdateResult.NO_UPDATE;
    }

    /**
     * If the log-error is high enough, resamples from the given candidates using the given RSS-values and returns true.
     * Otherwise, returns false.
     */
    final boolean applyCandidates(ParticleSet particles, List<? extends Measurement> filteredWifis, ArrayList<NetPos> localSamples, double threshold) {
        double[] weightsToApply = database.computeLikelihoods(filteredWifis, localSamples);
        double uncorrectedError = computeError(weightsToApply, filteredWifis.size(), particles.particles.size());
        if (uncorrectedError > threshold) {
            particles.resampleFrom(localSamples, weightsToApply);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the number of readings of any signal type is above the threshold.
     */
    final boolean exceedsApLimit(List<? extends Measurement> filteredWifis) {
        // Counts each band separately and pools the two BLE kinds. One group strictly above
        // minNrWifi is enough, because counts are not summed across bands.
        List<Measurement> rssIn2GHz = RadioMap.filterBySignalType(filteredWifis, FrequencyBand.WIFI_2_4GHz);
        List<Measurement> rssIn5GHz = RadioMap.filterBySignalType(filteredWifis, FrequencyBand.WIFI_5GHz);
        List<Measurement> blueTooth = RadioMap.filterBySignalType(filteredWifis, FrequencyBand.BLE_IBEACON);
        blueTooth.addAll(RadioMap.filterBySignalType(filteredWifis, FrequencyBand.BLE_GENERIC));
        return rssIn2GHz.size() > config.minNrWifi || rssIn5GHz.size() > config.minNrWifi || blueTooth.size() > config.minNrWifi;
    }
}
