/*
 * Abstract base for token-providing sensors that start not running but enabled; subclasses report
 * readiness, data availability and the latest data.
 */
package unnamed;

import com.dorvofen.location.TokenProvider;

public abstract class BaseSensor implements TokenProvider {
    public boolean running;
    public boolean enabled;

    public BaseSensor(){
        running = false;
        enabled = true;
    }

    public abstract boolean isReady();

    public abstract boolean hasData();

    public abstract SensorData getLatestData();
}
