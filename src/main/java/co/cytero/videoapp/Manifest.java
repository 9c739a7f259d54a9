/*
 * Holds one custom permission name as a string constant.
 */
package co.cytero.videoapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zinio.zinio.permission.C2D_MESSAGE";
  }
}
