/*
 * Holds one input stream, set only at construction.
 */
package unnamed;

import java.io.InputStream;

public final class StreamHolder {
  InputStream stream;

  public StreamHolder(InputStream stream) {
    this.stream = stream;
  }
}
