package unnamed;

/** Listener notified of detected steps and motion state changes */
public interface StepListener
{
   void onStepDetected();
   /**
    * The second argument is the configured step length.
    */
   void onMotionStateChanged(MotionState motionState, double stepLength);
}
