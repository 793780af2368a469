package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * Information for how the document should be configured with regard to checkpoints. This contains
 * information about how long and where the working checkpoints should be persisted.
 */
public final class DocumentCheckpointConfig {
  /** The maximum age of any checkpoint. */
  public final long maxAge;

  /** The directory name that checkpoints are stored in. */
  @NonNull public final String directoryName;

  /** The minimum time between any checkpoints being saved. */
  public long saveInterval;

  /**
   * The byte parameter is ignored; it only gives this constructor a signature apart from the
   * private one.
   */
  public DocumentCheckpointConfig(
      final long maxAge, final String directoryName, final long saveInterval, final byte ignored) {
    this(maxAge, directoryName, saveInterval);
  }

  private DocumentCheckpointConfig(
      final long maxAge, @NonNull final String directoryName, final long saveInterval) {
    this.maxAge = maxAge;
    this.directoryName = directoryName;
    this.saveInterval = saveInterval;
  }

  /**
   * Holds the defaults; it has no build method, so a config is made by passing these fields to the
   * constructor.
   */
  public static final class Builder {
    public long maxAge;
    public long saveInterval;
    @NonNull public String directoryName;

    /** Initialize the checkpoint config builder with defaults filled. */
    public Builder() {
      // 7 * 24 * 3600 * 1000 = 604,800,000 ms.
      maxAge = 7L * 24L * 3600L * 1000L; // Defaults to one week.
      directoryName = "PSPDFDocumentCheckpoints";
      // 30000 ms between saves, measured in milliseconds like maxAge.
      saveInterval = 30000; // Defaults to 30 seconds between saves.
    }
  }
}
