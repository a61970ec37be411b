/*
 * Passes the activity, drawer, toolbar and the two description resource ids straight to
 * DrawerToggle, and also keeps a HomeActivity reference in home.
 */
package lanratia.lapaapp;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import lanratia.lapaapp.UI.home.HomeActivity;

/**
 * Home's drawer button: opens and closes the drawer of HomeActivity.
 */
public class HomeDrawerToggle extends DrawerToggle {
    public final HomeActivity home;

    public HomeDrawerToggle(HomeActivity activity, HomeActivity home, DrawerLayout drawerLayout, Toolbar toolbar, int openDescription, int closeDescription) {
        super(activity, drawerLayout, toolbar, openDescription, closeDescription);
        this.home = home;
    }
}
