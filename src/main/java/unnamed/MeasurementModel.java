package unnamed;

import android.hardware.GeomagneticField;

import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.SLCoordinate2D;

/**
 * Heading estimator. Gravity from the accelerometer and the magnetic field give a compass heading;
 * with useGyro the gyroscope carries the heading between magnetometer samples and while the field
 * is disturbed. The heading goes to the listener in radians, clockwise from north, in [0, 2π).
 */
public final class MeasurementModel implements HubListener {

    /** Smallest field spread in µT for the disturbance gate, about a magnetometer's noise. */
    private static final double MIN_FIELD_STD_DEV = 1.0;
    /** Share of the magnetometer heading taken per sample while the gyroscope runs. */
    private static final double MAGNETIC_GAIN = 0.02;
    /** Weight of a disturbed sample in the field buffer, so the gate yields only to a lasting change. */
    private static final double DISTURBED_WEIGHT = 0.1;
    /** Share of a new accelerometer sample in the low-passed gravity. */
    private static final double GRAVITY_GAIN = 0.1;

    private final PositionConfig config = PositionConfig.getInstance();
    private final boolean subpath;
    private final StepBuffer fieldBuffer = new StepBuffer();

    public EstimateListener listener;

    private double declination = 0.0;
    private double[] gravity;
    private double heading;
    private boolean hasHeading = false;
    private long lastGyroTime = 0;
    private long lastReportTime = 0;
    private double lastReportedHeading;
    private boolean reported = false;

    public MeasurementModel(boolean subpath) {
        this.subpath = subpath;
    }

    /**
     * The origin gives the magnetic declination that turns the magnetic heading into a true one.
     */
    public final void setOrigin(SLCoordinate2D origin) {
        GeomagneticField field = new GeomagneticField((float) origin.getLatitude(),
                (float) origin.getLongitude(), 0.0f, System.currentTimeMillis());
        declination = Math.toRadians(field.getDeclination());
    }

    /** Display rotation changed: the axes of the incoming samples changed, so start over. */
    public final void onUpdated() {
        gravity = null;
        hasHeading = false;
        lastGyroTime = 0;
        fieldBuffer.reset();
    }

    public final void onAccelerometerEvent(AccelerometerMeasurement m) {
        double[] a = { m.accelX, m.accelY, m.accelZ };
        if (gravity == null) {
            gravity = a;
            return;
        }
        for (int i = 0; i < 3; i++) {
            gravity[i] += GRAVITY_GAIN * (a[i] - gravity[i]);
        }
    }

    public final void onGyroEvent(GyroMeasurement m) {
        if (!config.useGyro || gravity == null) {
            return;
        }
        double wx = m.gyroX, wy = m.gyroY, wz = m.gyroZ;
        if (config.useGyroBias) {
            wx -= config.gyroBias.biasX;
            wy -= config.gyroBias.biasY;
            wz -= config.gyroBias.biasZ;
        }
        long previous = lastGyroTime;
        lastGyroTime = m.time;
        if (previous == 0 || !hasHeading) {
            return;
        }
        // Turn rate about the vertical; counter-clockwise seen from above lowers the heading.
        double g = norm(gravity);
        double rate = (wx * gravity[0] + wy * gravity[1] + wz * gravity[2]) / g;
        heading = wrap(heading - rate * (m.time - previous) / 1e9);
        report(m.time, HeadingStatus.PREDICTED);
    }

    public final void onMagnetometerEvent(MagnetometerMeasurement m) {
        if (gravity == null) {
            return;
        }
        double[] field = { m.magX, m.magY, m.magZ };
        // East is the field crossed with gravity, north is gravity crossed with east.
        double[] east = cross(field, gravity);
        double eastNorm = norm(east);
        if (eastNorm < 1e-9) {
            return;
        }
        double[] north = cross(gravity, east);
        double magnetic = Math.atan2(east[1] / eastNorm, north[1] / norm(north));
        double measured = wrap(magnetic + declination);

        boolean disturbed = isDisturbed(norm(field));
        boolean gyroRunning = config.useGyro && lastGyroTime != 0;
        HeadingStatus status;
        if (!hasHeading) {
            heading = measured;
            hasHeading = true;
            status = disturbed ? HeadingStatus.UNCONFIRMED : HeadingStatus.CONFIRMED;
        } else if (!gyroRunning) {
            heading = measured;
            status = disturbed ? HeadingStatus.UNCONFIRMED : HeadingStatus.CONFIRMED;
        } else if (disturbed) {
            status = HeadingStatus.PREDICTED;
        } else {
            heading = wrap(heading + MAGNETIC_GAIN * wrap(measured - heading));
            status = HeadingStatus.CONFIRMED;
        }
        report(m.time, status);
    }

    public final void onPressureEvent(PressureMeasurement m) {
    }

    /**
     * True when the field strength leaves the recent weighted mean by more than thresholdFactor
     * spreads. The sample then joins the buffer, a disturbed one with a low weight, so a lasting
     * change is accepted within about maxBufferTime.
     */
    private boolean isDisturbed(double magnitude) {
        StepBuffer b = fieldBuffer;
        boolean disturbed = false;
        if (b.count > 1) {
            double spread = 0.0;
            for (int i = 0; i < b.count; i++) {
                spread += b.weights[i] * (b.values[i] - b.mean) * (b.values[i] - b.mean);
            }
            spread = Math.max(MIN_FIELD_STD_DEV, Math.sqrt(spread / b.totalWeight));
            disturbed = Math.abs(magnitude - b.mean) > config.thresholdFactor * spread;
        }
        b.lastIndex = (b.lastIndex + 1) % b.capacity;
        b.values[b.lastIndex] = magnitude;
        b.weights[b.lastIndex] = disturbed ? DISTURBED_WEIGHT : 1.0;
        b.count = Math.min(b.count + 1, b.capacity);
        double sum = 0.0;
        b.totalWeight = 0.0;
        for (int i = 0; i < b.count; i++) {
            sum += b.weights[i] * b.values[i];
            b.totalWeight += b.weights[i];
        }
        b.mean = sum / b.totalWeight;
        return disturbed;
    }

    /**
     * On subpath maps with useSLHeading the heading snaps to the direction of the current link
     * that lies nearer. Reports at most every minTimeDiffForHeadingReport seconds and only after a
     * change of minHeadingDiffForHeadingReport.
     */
    private void report(long time, HeadingStatus status) {
        if (listener == null) {
            return;
        }
        double out = heading;
        if (subpath && config.useSLHeading) {
            double link = listener.getEstimate();
            out = Math.abs(wrap(heading - link)) <= Math.PI / 2 ? wrap(link) : wrap(link + Math.PI);
        }
        if (out < 0) {
            out += 2 * Math.PI;
        }
        if (reported && ((time - lastReportTime) / 1e9 < config.minTimeDiffForHeadingReport
                || Math.abs(wrap(out - lastReportedHeading)) < config.minHeadingDiffForHeadingReport)) {
            return;
        }
        reported = true;
        lastReportTime = time;
        lastReportedHeading = out;
        listener.update(out, status);
    }

    private static double wrap(double angle) {
        return Math.atan2(Math.sin(angle), Math.cos(angle));
    }

    private static double norm(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
    }
}
