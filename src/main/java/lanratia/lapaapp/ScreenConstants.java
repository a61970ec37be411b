package lanratia.lapaapp;

/** The detail screen's settings keys, under the name the radar reads them by (AppKeys). */
public class ScreenConstants extends AppKeys {
}
