/*
 * Stand-in for the Facebook SDK's HttpMethod: the method of a Graph request.
 */
package lanratia.lapaapp;

public enum GraphHttpMethod {
    GET, POST, DELETE
}
