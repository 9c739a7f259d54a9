/*
 * Dagger factory for OrientationRepository, which needs no dependencies; create() hands out one
 * shared factory, yet each get() builds a new repository.
 */
package co.cytero.videoapp.repositories;

import dagger.internal.Factory;

public final class OrientationRepository_Factory implements Factory<OrientationRepository> {
  private static final OrientationRepository_Factory INSTANCE = new OrientationRepository_Factory();

  @Override
  public OrientationRepository get() {
    return new OrientationRepository();
  }

  public static Factory<OrientationRepository> create() {
    return INSTANCE;
  }
}
