/*
 * Declares the activity callbacks that a host activity forwards to a component: new intent,
 * lifecycle, activity result, back key, options menu and key-up. Each callback returns a boolean
 * to the caller.
 */
package com.valbedex.arnage.common;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public interface ActivityStub {

  public boolean onNewIntent(Intent intent);

  public boolean onDestroy();

  public boolean onPause();

  public boolean onResume();

  public boolean onActivityResult_2(int requestCode, int resultCode, Intent data);

  public boolean onBackPressed();

  public boolean onCreateOptionsMenu(Menu menu);

  public boolean onOptionsItemSelected(MenuItem item);

  public boolean onPrepareOptionsMenu(Menu menu);

  public boolean onKeyUp(int keyCode, KeyEvent event);

}
