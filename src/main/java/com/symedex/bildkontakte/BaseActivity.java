/*
 * Base activity that applies the app's fixed screen orientation on creation and passes permission
 * request results, after the framework's own handling, on to the Permissions singleton.
 */
package com.symedex.bildkontakte;

import android.app.Activity;
import android.os.Bundle;

import com.symedex.bildkontakte.utils.Permissions;
import com.symedex.bildkontakte.utils.UIUtils;

public class BaseActivity
        extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so subclasses that call super first get the orientation
        // before they build their layout.
        UIUtils.setOrientation(this);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        Permissions.getInstance().onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
