// Stand-in for SlidingActivity of the SlidingMenu library (com.slidingmenu.lib.app), written from
// this app's calls: a FragmentActivity whose window holds a SlidingMenu, with the content view
// above and the behind (menu) view; findViewById finds views of both.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made first, so that findViewById works while the fragments restore.
        slidingMenu = new SlidingMenu(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Set on the window only now, after the subclass has requested its window features.
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return slidingMenu.findViewById(id);
    }
}
