/*
 * The two verbs NetworkClient passes to RestClient.Execute.
 */
package qa.MozaicGO.Android.network;

public enum RequestMethod
{
    GET,
    POST
}
