/*
 * Passes everything unchanged to ActionBarDrawerToggle; the two ints are string resource ids that
 * accessibility services read out when the drawer opens and closes.
 */
package lanratia.lapaapp;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The toolbar's drawer button (hamburger) of a screen with a navigation drawer.
 */
public class DrawerToggle extends ActionBarDrawerToggle {

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescription, int closeDescription) {
        super(activity, drawerLayout, toolbar, openDescription, closeDescription);
    }
}
