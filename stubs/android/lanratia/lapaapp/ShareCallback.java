/*
 * Stand-in for the Facebook SDK's share callback type, FacebookCallback<Sharer.Result>: the
 * outcome of the share dialog.
 */
package lanratia.lapaapp;

public interface ShareCallback extends FacebookCallback<Sharer.Result> {
}
