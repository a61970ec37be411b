package lanratia.lapaapp;

/**
 * The default connectivity monitor factory.
 */
public class oD implements lD {
}
