package lanratia.lapaapp;

/**
 * One of the stores Api holds: the services of ApiServices.
 */
public class RequestStore extends ApiServices {
}
