/*
 * An immutable pair of step length and heading, set once in the constructor. Its text form ends
 * with a newline.
 */
package unnamed;

/** Estimated step. */
public final class StepEstimate {
    public final double length;
    public final double heading;

    public StepEstimate(double length, double heading) {
        this.length = length;
        this.heading = heading;
    }

    public final String toString() {
        StringBuilder s = new StringBuilder();
        s.append("Step; length = ").append(length)
                .append(", heading = ").append(heading)
                .append("\n");
        return s.toString();
    }
}
