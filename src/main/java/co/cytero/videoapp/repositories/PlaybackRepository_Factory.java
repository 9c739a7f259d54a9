/*
 * Dagger factory for PlaybackRepository with no dependencies; create() returns a single shared
 * factory instance.
 */
package co.cytero.videoapp.repositories;

import dagger.internal.Factory;

public final class PlaybackRepository_Factory implements Factory<PlaybackRepository> {
  private static final PlaybackRepository_Factory INSTANCE = new PlaybackRepository_Factory();

  @Override
  public PlaybackRepository get() {
    // A new repository is built on every call.
    return new PlaybackRepository();
  }

  public static Factory<PlaybackRepository> create() {
    return INSTANCE;
  }
}
