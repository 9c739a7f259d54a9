/*
 * Runtime checks that throw RuntimeException with the given message when a condition is false or a
 * named class can't be loaded.
 */
package com.brarevio.internal.util;

import android.support.annotation.NonNull;

public class Assert
{
  public static void test( boolean condition, @NonNull String msg )
  {
    if( !condition )
    {
      throw new RuntimeException( "Assertion Failed: " + msg );
    }
  }

  public static void classpath( @NonNull String className, @NonNull String msg )
  {
    try
    {
      // Class.forName returns a class or throws, so a missing class reaches the catch below.
      test( Class.forName( className ) != null, msg );
    }
    catch (ClassNotFoundException e)
    {
      throw new RuntimeException( msg, e );
    }
  }
}
