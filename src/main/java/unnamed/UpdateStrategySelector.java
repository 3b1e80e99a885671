/*
 * Keeps the step-update strategy in line with the configured update method, building a new
 * strategy only when that method differs from the one used at the last refresh.
 */
package unnamed;

public final class UpdateStrategySelector {

    // Dependencies
    private NetworkMap environment;
    private PositionConfig config = PositionConfig.getInstance();

    // Output
    UpdateStrategy strategy;

    private UpdateType currentType;

    public UpdateStrategySelector(NetworkMap networkMap) {
        this.environment = networkMap;
        // Starting from null forces the first refreshStrategy call to build a strategy.
        currentType = null;
        refreshStrategy();
    }

    final void refreshStrategy() {
        if (currentType != null && currentType.equals(config.stepUpdaterMethod)) {
            return; // We just need to refresh when the current method has potentially changed
        }
        switch (config.stepUpdaterMethod) {
            case HEADING_AND_DISTANCE_DEPENDENT_UPDATE:
                strategy = new HeadingAndDistanceUpdateStrategy(environment);
                break;
            case HEADING_DEPENDENT_UPDATE:
                strategy = new HeadingUpdateStrategy(environment);
                break;
            default:
                strategy = new HeadingAndDistanceUpdateStrategy(environment);
        }
        // Recording the method lets the next refresh return early while the config is unchanged.
        this.currentType = config.stepUpdaterMethod;
    }
}
