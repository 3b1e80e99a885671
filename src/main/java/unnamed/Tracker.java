package unnamed;

import com.dorvofen.location.LocationException;
import com.dorvofen.location.SLCoordinate3D;

/**
 * Location engine contract. A single listener receives updates; reset reseeds position and
 * accuracy, and isRunning reflects start and stop only.
 */
public interface Tracker {

	/**
	 * Start the tracking engine.
	 */
	void start();

	/**
	 * Stop the tracking engine.
	 */
	void stop();

	/**
	 * @param listener
	 *            Listener to be used by the engine
	 */
	void setListener(NavListener listener);

	/**
	 * Remove the current listener from the engine.
	 */
	void clearListener();

	/**
	 * Reset the engine with the given location and accuracy.
	 * 
	 * @param coordinate
	 *            Coordinate estimate
	 * @param accuracy
	 *            Accuracy estimate
	 */
	void reset(SLCoordinate3D coordinate, double accuracy)
			throws LocationException;

	/**
	 * @return Estimated location
	 */
	SLCoordinate3D getLocation();

	/**
	 * @return Accuracy estimate, 1-sigma
	 */
	double getAccuracy();

	/**
	 * @return {@code true} if the engine has been initialized.
	 */
	boolean isReady();

	/**
	 * @return {@code true} if the engine has been started using
	 *         {@link #start()} and not stopped again.
	 */
	boolean isRunning();

}
