/*
 * Runs one middleware request off the UI thread and reports the outcome to a Requestlistener.
 * doInBackground builds a RestClient for the base URL plus ws_method, adds the content type and
 * the entries of the first parameter map, executes it with the chosen method and keeps the
 * response text. onPostExecute then calls onSuccess or onError with the requestId, so the listener
 * can tell requests apart. Any exception or OutOfMemoryError becomes a null response, and as with
 * any AsyncTask an instance can be executed once.
 */
package qa.MozaicGO.Android.network;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import qa.MozaicGO.Android.listeners.Requestlistener;

public class NetworkClient extends AsyncTask<HashMap<String, String>, String, String>
{

    private static final String TAG = NetworkClient.class.getSimpleName();
    private Requestlistener listener;
    private int requestId;
    private RequestMethod method;
    /**
     * Service path appended directly to getBaseUrl(), with no separator added between them.
     */
    private String ws_method;
    private String response = "";

    public NetworkClient(int requestId, Requestlistener listener, RequestMethod method, String ws_method)
    {
        this.listener = listener;
        this.requestId = requestId;
        this.method = method;
        this.ws_method = ws_method;
    }


    /** The middleware's address: the system property "mozaicgo.middleware", by default the production server. */
    public static String getBaseUrl()
    {
        return System.getProperty("mozaicgo.middleware", "http://203.0.113.10:33200/EPG/XML/");
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(HashMap<String, String>... request)
    {
        try
        {
            RestClient client = new RestClient(getBaseUrl() + ws_method, listener, requestId);
            client.AddParam("Content-Type", "text/xml; charset=utf-8");

            // Only the first map is read and any further maps are ignored; with no map at all,
            // only the content type is added.
            if (request.length>0)
            {
                for (Map.Entry<String,String> entry: request[0].entrySet())
                {
                    client.AddParam(entry.getKey(),entry.getValue());
                }
            }

            client.Execute(method);
            response = client.getResponse();
        }
        catch (Exception e){

            e.printStackTrace();
            // null is the failure signal that onPostExecute turns into onError.
            response = null;
        }

        catch (OutOfMemoryError ooe){
            ooe.printStackTrace();
            response = null;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response)
    {
        super.onPostExecute(response);

        // Only null counts as failure, so an empty body still reaches onSuccess, and onError
        // always receives null here.
        if(response!=null){
            listener.onSuccess(requestId, response);
        } else {
            listener.onError(requestId, response);
        }

    }


}
