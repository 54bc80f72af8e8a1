/*
 * Shows a screen that asks for write access to external storage and moves on once it is granted.
 * onCreate builds the layout in code: a title image at the top, an explanation text in the middle
 * and two buttons at the bottom, of which only the grant button is visible at first. The grant
 * button runs requestPermissions, whose answer arrives in onRequestPermissionsResult, and a
 * refusal also reveals a button to the app's system settings page. onResume checks again, so
 * access granted in settings is picked up on return, and every route onward goes through
 * startMainActivity.
 */
package com.briverio.game;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atypicalgames.radiationislandfree.R;

public class PermissionsActivity extends  AppCompatActivity 
{
  //========================================================================
  private final int PERMISSION_REQUEST_CODE = 11;
  
  //========================================================================
  ImageView img;
  /**
   * The views are created in onCreate and kept as fields so the result callback can change button
   * visibility later.
   */
  RelativeLayout rl = null;
  TextView infoText = null;
  Button goToSettingsBtn = null;
  Button permissionsBtn = null;

  //========================================================================
  void requestPermissions()
  {
    // Asking is skipped when access already exists, since the next screen can open at once.
    if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
      ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    else
      startMainActivity();
  }
  //========================================================================
  void startMainActivity()
  {
    Intent i;
    // TV devices go to TvActivity and others to StartupActivity, and both of them check permission
    // and expansion files again.
    if(GameActivity.isGoogleTV(this))
      i = new Intent(this, TvActivity.class);
    else
      i = new Intent(this, StartupActivity.class);
    startActivity(i);
    // Closes this activity and the others below it in the task, so Back from the next screen does
    // not land here.
    finishAffinity();
  }
  //========================================================================
  RelativeLayout.LayoutParams newRlParams(int horizontalPosRule, int verticalPosRule)
  {
    // Each view is sized to its content and placed by the two RelativeLayout rules passed in.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(horizontalPosRule);
    params.addRule(verticalPosRule);
    return params;
  }
  
  //========================================================================
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState); 
    img = new ImageView(this);

    rl = new RelativeLayout(this);
    infoText = new TextView(this);

    permissionsBtn = new Button(this);
    permissionsBtn.setText("Grant permissions");
    permissionsBtn.setVisibility(View.VISIBLE);
    goToSettingsBtn = new Button(this);
    goToSettingsBtn.setText("Go To Settings");
    // Hidden until onRequestPermissionsResult gets no grant, as only then is the settings route
    // offered.
    goToSettingsBtn.setVisibility(View.INVISIBLE);

    img.setImageResource(R.drawable.titletreatment);
    infoText.setText(R.string.require_rw_permissions);
    
    RelativeLayout.LayoutParams 
    params = newRlParams(RelativeLayout.CENTER_IN_PARENT, 0);
    // Side margins of 100 pixels keep the centered text away from the screen edges.
    params.setMargins(100,0,100,0);
    rl.addView(infoText, params);
    rl.addView(img,      newRlParams(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP));
    
    params = newRlParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
    params.setMargins(0,0,0,30);
    rl.addView(permissionsBtn, params);


    params = newRlParams(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT);
    params.setMargins(0,0,100,30);
    rl.addView(goToSettingsBtn, params);
    

    // The layout fills the whole window.
    setContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    permissionsBtn.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        requestPermissions();    
      }
    });

    goToSettingsBtn.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
        // Opens the system page with this app's details, where the user can grant storage access
        // by hand; NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the back stack and
        // the recents list.
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        startActivity(i);
      }
    });
  }

  //========================================================================
  @Override
  protected void onResume()
  {
    super.onResume();
    // Runs on first show and on every return, such as from the settings page, so a grant made
    // there moves straight on.
    if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    {
      // Permission granted meanwhile: go on to the next screen
      startMainActivity();
    }
  }
  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(null);
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
  {
    // Only the first result is read, as a single permission was requested; an empty result array
    // counts as not granted.
    if(requestCode == PERMISSION_REQUEST_CODE 
    && grantResults.length > 0 
    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      startMainActivity();
    else
    {
      // Both buttons stay usable, so the user can ask again or go to settings.
      goToSettingsBtn.setVisibility(View.VISIBLE);
      permissionsBtn.setVisibility(View.VISIBLE);
    }
  }
}
