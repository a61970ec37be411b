package lanratia.lapaapp;

/** The detail screen's settings keys, under the name the radar reads them by (AppConstants2). */
public class ScreenConstants extends AppConstants2 {
}
