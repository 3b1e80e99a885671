package unnamed;

import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.MotionType;
import com.dorvofen.location.SLCoordinate3D;

/**
 * This interface is implemented by classes that register for position updates
 * 
 */
public interface NavListener {

    /**
     * Notification that a new location is available.
     * 
     * @param pos
     *            location of event provider
     * @param stdDev
     *            location uncertainty
     * @param locationStatus
     *            This parameter indicates the location confidence.
     * @param source
     *            This parameter indicates the level at which the position was generated.
     */
    public void onLocationUpdate(SLCoordinate3D pos, double stdDev, LocationStatus locationStatus, PositionSource source);

    /**
     * Notification that a new heading is available.
     * 
     * @param heading
     *            heading (radians)
     * @param headingStatus
     *            status of the heading
     */
    public void onHeadingUpdate(double heading,HeadingStatus headingStatus);

    /**
     * Notification of current activity
     * @param motionType activity of current event provider
     */
    public void onActivityUpdate(MotionType motionType);
}
