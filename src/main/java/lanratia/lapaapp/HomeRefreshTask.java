/*
 * Refreshes the home fragment's tabs, then reposts itself on the fragment's handler, so once first
 * posted it repeats every 30000 ms (30 seconds).
 */
package lanratia.lapaapp;

public class HomeRefreshTask implements Runnable {

    public final HomeFragment home;

    public HomeRefreshTask(HomeFragment home) {
        this.home = home;
    }

    @Override
    public void run() {
        AppLogger.logger.log("Lapa - Home refreshHome refreshInOutRange");
        HomeFragment.refreshTabsOf(home, true);
        home.handler.postDelayed(this, 30000);
    }
}
