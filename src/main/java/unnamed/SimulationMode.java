/*
 * Names the two step-simulation methods; fromLabel matches a label case-insensitively and throws
 * IllegalArgumentException when none matches, including on null.
 */
package unnamed;

public enum SimulationMode {

	HEADING_DEPENDENT_SIM ("HEADING_DEPENDENT_SIM"),
	HEADING_AND_JUMP_DEPENDENT_SIM ("HEADING_AND_JUMP_DEPENDENT_SIM");

	private final String label;
	
	public static SimulationMode[] copyValues() {
		return values().clone();
	}
	
	SimulationMode(String label) {
		this.label = label;
	}
	
	public static SimulationMode fromLabel (String label) {
		for (SimulationMode sim : copyValues())
			if (sim.label.equalsIgnoreCase(label))
				return (sim);
		throw new IllegalArgumentException();
	}
}
