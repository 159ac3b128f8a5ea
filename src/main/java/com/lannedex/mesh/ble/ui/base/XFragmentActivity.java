/*
 * Builds one shared screen frame and lets subclasses shape it through overridable hooks instead of
 * overriding onCreate. onCreate inflates the shell, puts the subclass's layout in the content
 * area, then sets up the toolbar and title from the hooks, and only then calls init. Every hook is
 * read before init runs, so a hook must not depend on anything init sets up.
 */
package com.lannedex.mesh.ble.ui.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.widgets.GradientTextView;

/**
 * Activity made of a toolbar with a centred title and a content area holding getLayoutId(). Its
 * fragments report clicks through {@link OnFragmentClickListener}, which lands in OnFragmentClick.
 */
public class XFragmentActivity extends XActivity implements OnFragmentClickListener {

    public Toolbar toolbar;
    public GradientTextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_fragment);
        toolbar = (Toolbar) findViewById(R.id.x_fragment_toolbar);
        tvTitle = (GradientTextView) findViewById(R.id.x_fragment_title);
        // With attachToRoot true the inflated views go straight into the content group, so init
        // can find them with findViewById.
        if (getLayoutId() != 0) {
            getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.x_fragment_content), true);
        }
        if (hasToolbar()) {
            setSupportActionBar(toolbar);
            // The action bar's own title is turned off so that only tvTitle shows text;
            // hasBackButton decides whether the up arrow appears.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackButton());
        } else {
            toolbar.setVisibility(View.GONE);
        }
        tvTitle.setVisibility(hasTitle() ? View.VISIBLE : View.GONE);
        // A zero resource id leaves tvTitle with whatever text the layout gives it.
        if (getToolbarTitle() != 0) {
            tvTitle.setText(getToolbarTitle());
        }
        init(savedInstanceState);
    }

    /**
     * The layout put under the toolbar; 0 leaves the content area empty for fragments.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected boolean hasToolbar() {
        return true;
    }

    protected boolean hasBackButton() {
        return true;
    }

    protected int getToolbarTitle() {
        return 0;
    }

    protected boolean hasTitle() {
        return true;
    }

    /**
     * Runs once the toolbar and content are in place.
     */
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing by default; a host that needs its fragments' clicks overrides this.
     */
    @Override
    public void OnFragmentClick(View v) {
    }
}
