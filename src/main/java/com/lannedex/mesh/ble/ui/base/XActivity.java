/*
 * Gives every activity typed handles on the shared application state, set up in onCreate, plus
 * short toast helpers; subclasses must call super.onCreate before they touch appDb or appMesh.
 */
package com.lannedex.mesh.ble.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lannedex.mesh.ble.AppContext;
import com.lannedex.mesh.ble.AppDb;
import com.lannedex.mesh.ble.AppMesh;

/**
 * Base of the app's activities: hands them the application, its database and its mesh, as they
 * stand when the activity is created (both are null until AppStart has made them).
 */
public class XActivity extends AppCompatActivity {

    protected AppContext mAppContext;
    protected AppDb appDb;
    protected AppMesh appMesh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast expects the application class to be AppContext and throws ClassCastException
        // otherwise. The references are copied once, so a database or mesh the application assigns
        // later is not seen by this activity.
        mAppContext = (AppContext) getApplication();
        appDb = mAppContext.appDb;
        appMesh = mAppContext.meshBle;
    }

    /**
     * Both overloads show a short toast with this activity as the context, one from a string
     * resource id and one from literal text.
     */
    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
