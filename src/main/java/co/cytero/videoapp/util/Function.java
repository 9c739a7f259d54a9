/*
 * Abstract callback whose exec produces a value of type T on demand.
 */
package co.cytero.videoapp.util;

public abstract class Function<T> {
  public abstract T exec();
}
