package unnamed;

import com.dorvofen.location.HeadingStatus;

/**
 * Receives a spread and heading status and supplies the current estimate.
 */
public interface EstimateListener {

    void update(double stdDev, HeadingStatus statusHeading);

    double getEstimate();

}
