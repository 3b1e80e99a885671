package unnamed;

import com.dorvofen.location.HeadingStatus;

/**
 * Receives a heading and its status and supplies the current estimate.
 */
public interface EstimateListener {

    void update(double heading, HeadingStatus headingStatus);

    double getEstimate();

}
