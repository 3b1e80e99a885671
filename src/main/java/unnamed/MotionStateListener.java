package unnamed;

/** Listener notified when the motion state changes */
public interface MotionStateListener {
   /**
    * Called only when the tracked state actually changes.
    */
   void onMotionStateChanged(MotionState motionState, double stepLength);
}
