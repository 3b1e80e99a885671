package unnamed;

/**
 * Manages advancement of the simulation filter and state.
 */
public final class SimulationController {
	
	/**
	 * Replaced only when the configured mode changes, so its state persists between estimate
	 * calls.
	 */
	ParticleFilter simulator;
	
	/**
	 * Indicates the configuration method for the simulator.
	 */
	private SimulationMode mode;
	
	/**
	 * The underlying network provider -- just prevents having to provide it during refresh.
	 */
	private NetworkMap dataSource;
	
	/**
	 * The local configuration.
	 */
	private PositionConfig settings;
	
	public SimulationController (NetworkMap source) {
		
		this.settings = PositionConfig.getInstance();
		
		// Save the source for future reference
		this.dataSource = source;
		
		// Initialize the simulator
		this.mode = null;
		// mode starts null, so this first call always builds a simulator.
		this.refreshSimulator();
	}
	
	/**
	 * Initializes the simulator when the configured simulator mode changes.
	 */
	final void refreshSimulator() {
		
		// Exit early if there was no change of simulator mode
		if (this.mode != null && this.mode.equals(this.settings.stepSimulatorMethod))
			return;
					
		// Otherwise, initialize the new simulator
		switch (this.settings.stepSimulatorMethod) {
		
		// stepSimulatorMethod must not be null, because a switch on a null enum throws
		// NullPointerException.
		case HEADING_DEPENDENT_SIM:
			this.simulator = new LinkWalker(this.dataSource);
			break;
			
		case HEADING_AND_JUMP_DEPENDENT_SIM: 
			this.simulator = new StairMover(this.dataSource);
			break;
		
		default:
			this.simulator = new LinkWalker(this.dataSource);
			break;
		}
		
		// And save the mode for future reference
		this.mode = this.settings.stepSimulatorMethod;
	}
	
	/**
	 * Re-reads the settings on every call, so a mode change takes effect at the next estimate.
	 * That replaces the simulator with a new one.
	 */
	public final void estimate (ParticleSet particles, StepEstimate step) {
		// Ensure the filter is initialized for the current settings
		this.refreshSimulator();
		
		// Propagate the states as appropriate for the current configuration
		this.simulator.propagate(particles, step);		
	}

}
