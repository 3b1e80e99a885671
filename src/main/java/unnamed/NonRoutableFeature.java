package unnamed;

/**
 * A map that is never available.
 */
public final class NonRoutableFeature extends RadioMap
{

  /**
   * Always false, whatever state the RadioMap holds.
   */
  @Override
  public final boolean isAvailable() {
    return false;
  }
}
