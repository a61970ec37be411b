/*
 * Integer state codes: idle 0, scanning 4, connecting 5.
 */
package lanratia.lapaapp;

public class StatusCodes {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 4;
    public static final int STATE_CONNECTING = 5;

}
