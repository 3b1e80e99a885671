/*
 * A fixed-capacity pair of value and weight arrays with running mean, total weight, count and
 * last-used index.
 */
package unnamed;

public final class StepBuffer
{
   double[] weights;
   double[] values;
   int capacity;
   double mean;
   double totalWeight;
   int lastIndex;
   int count;
   PositionConfig config;

   public StepBuffer()
   {
      this.config = PositionConfig.getInstance();
      // The capacity is 100 slots per unit of maxBufferTime, so a maxBufferTime of 2.5 gives 250
      // slots.
      this.capacity = (int) (100.0 * config.maxBufferTime);
      this.values = new double[this.capacity];
      this.weights = new double[this.capacity];
      this.mean = 0.0;
      this.totalWeight = 0.0;
      this.lastIndex = -1;
      this.count = 0;

   }

      /**
       * Reset the buffer
       */
   public final void reset()
   {
      // Only slots 0 through lastIndex can hold data, so clearing stops there; a lastIndex of -1
      // means empty.
      for (int index = 0; index < this.lastIndex+1; index++)
      {
         values[index] = 0.0;
         weights[index] = 0.0;
      }
      lastIndex = -1;
      count = 0;
      totalWeight = 0;
      mean = 0.0;
   }
}
