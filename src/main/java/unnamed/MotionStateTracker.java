/*
 * Turns a step frequency into a motion state and notifies registered listeners when that state
 * changes. PedometerSensor in this package writes stepFrequency and lastTimestamp directly, calls
 * updateState after each change and adds itself to listeners on start. The move between states has
 * hysteresis, because entry and exit use different configured thresholds for each state. For
 * example, if standingToWalking were 1.5 and walkingToStanding were 1.0, a frequency of 1.2 would
 * keep a walking user walking but leave a standing user standing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for assessing the current motion state (STANDING, WALKING, RUNNING or UNKNOWN).
 * It relies on step frequency in order to determine the correct state.
 */
public final class MotionStateTracker {
   private MotionState state;
   long lastTimestamp;
   double stepFrequency;
   PositionConfig config;
   List<MotionStateListener> listeners;

   public MotionStateTracker() {
      config = PositionConfig.getInstance();
      state = MotionState.STANDING;
      listeners = new ArrayList<MotionStateListener>();

      stepFrequency = 0;
      lastTimestamp = 0;
   }

   /**
    * Each branch compares the frequency with strict greater-than checks, so a frequency exactly on
    * a threshold falls to the lower state. STANDING and UNKNOWN share the same entry thresholds.
    * WALKING and RUNNING only drop to STANDING at or below walkingToStanding.
    */
   final void updateState() {
      MotionState previousState = state;

      switch (state) {
         case STANDING:
            if (stepFrequency > config.walkingToRunningStepFreqThreshold) {
               this.state = MotionState.RUNNING;
            } else if (stepFrequency > config.standingToWalkingStepFreqThreshold) {
               this.state = MotionState.WALKING;
            } else {
               this.state = MotionState.STANDING;
            }
            break;
         case WALKING:
            if (stepFrequency > config.walkingToRunningStepFreqThreshold) {
               this.state = MotionState.RUNNING;
            } else if (stepFrequency > config.walkingToStandingStepFreqThreshold) {
               this.state = MotionState.WALKING;
            } else {
               this.state = MotionState.STANDING;
            }
            break;
         case RUNNING:
            if (stepFrequency > config.runningToWalkingStepFreqThreshold) {
               this.state = MotionState.RUNNING;
            } else if (stepFrequency > config.walkingToStandingStepFreqThreshold) {
               this.state = MotionState.WALKING;
            } else {
               this.state = MotionState.STANDING;
            }
            break;
         case UNKNOWN:
            if (stepFrequency > config.walkingToRunningStepFreqThreshold) {
               this.state = MotionState.RUNNING;
            } else if (stepFrequency > config.standingToWalkingStepFreqThreshold) {
               this.state = MotionState.WALKING;
            } else {
               this.state = MotionState.STANDING;
            }
            break;
      }

      if (!state.equals(previousState)) {
         // Listeners hear only real changes, with the configured step length.
         double stepLength = config.stepLength;
         for (MotionStateListener listener : listeners) {
            listener.onMotionStateChanged(state, stepLength);
         }
      }
   }

   public final MotionState getState() {
      // When step detection is off, callers always see UNKNOWN, even though the internal state is
      // still tracked.
      return config.useStepDetect ? state : MotionState.UNKNOWN;
   }
}
