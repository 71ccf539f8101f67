/*
 * Sends form POSTs to the alert server, building a new HTTP client for each request, and retries
 * network failures after a randomized pause that doubles each time. fetchAlerts sends the user
 * token, the push registration id and, when a market is selected, the market id, then turns the
 * reply into a list of alerts. updateGcmId reports a changed registration id. Both report failure
 * as AlertException.
 */
package unnamed;

import com.dortavan.btcticker.TickerActivity;
import com.dortavan.btcticker.UserIdentity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;

public class ServerInvoker {

    public static final ComponentLog LOG = new ComponentLog( "ServerInvoker");


    /**
     * Up to three attempts; an IOException is logged and retried after a pause of 2000 to 2999 ms,
     * then twice that, e.g. 2500 ms then 5000 ms, with no pause after the last attempt.
     */
    public static List fetchAlerts()throws AlertException{

        int maxRetries = 3;
        Throwable lastException = null;

        final List params = new ArrayList<>( 1 );
        params.add( new BasicNameValuePair( "token", UserIdentity.getUserId() ) );
        params.add( new BasicNameValuePair( "gcmid", UserIdentity.getRegistrationId() ) );

        // The marketId field is sent only when a market is selected.
        final Long selectedMarketId = TickerActivity.getSelectedMarketId();
        if(selectedMarketId!=null){
            params.add(new BasicNameValuePair("marketId", selectedMarketId.toString() ) );
        }


        long sleepTime = 2_000 + random.nextInt( 1000 );

        for ( int i = 1; i <= maxRetries; ++i ) {


            try {
                final HttpResponse response = postForm( "https://api-host.example/getallalerts", params);
                if(isOk(response)){
                    final String json = IoUtils.readAll(response.getEntity().getContent());
                    // The reply body is wrapped in an object under an alerts key before it is
                    // deserialized, e.g. [] becomes {alerts:[]}.
                    return JsonAlertSerializer.INSTANCE.deserialize("{alerts:"+ json+ "}");
                } else {
                    throw new AlertException("Server error "+ response.getStatusLine().getStatusCode());
                }

            } catch ( IOException ex ) {
                LOG.error( "server request failed: " + ex );
                lastException = ex;

            } catch ( InvalidResultException ex ) {
                throw new AlertException( "Invalid result returned" );
            }

            if ( i == maxRetries ) {
                break;
            }

            try {
                Thread.sleep( sleepTime );
                sleepTime *= 2;
            } catch ( InterruptedException e ) {
                // Restoring the interrupt flag lets callers see the interruption; the loop then
                // gives up and throws with the last network error.
                Thread.currentThread().interrupt();
                break; // i.e. give up
            }
        }

        // Reached only after a caught IOException, because success returns and other failures
        // throw, so lastException is set.
        throw new AlertException( "Could not register device on server: " + lastException.getMessage());


    }

    /**
     * Runs the POST synchronously and returns the raw response; callers check the status and read
     * the body themselves.
     */
    private static HttpResponse postForm(final String url, final List params ) throws IOException {

        final HttpPost request = new HttpPost( IoUtils.serverUrl( url ) );
        request.setEntity( new UrlEncodedFormEntity( params ) );
        BasicHttpContext localContext = new BasicHttpContext();
        final HttpClient httpClient = createHttpClient();
        final HttpResponse response = httpClient.execute( request, localContext );

        return  response;
    }

    /**
     * Each call builds a fresh client with a 3-second connect timeout and a 10-second read
     * timeout.
     */
    private static HttpClient createHttpClient() {

        final BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout( params, 3_000 );
        HttpConnectionParams.setSoTimeout( params, 10_000 );

        return new DefaultHttpClient( params );
    }

    /**
     * Only status 200 counts as success; any other code, including other 2xx codes, does not.
     */
    private static boolean isOk( HttpResponse response ) {

        final int code = response.getStatusLine().getStatusCode();
        return code == HttpStatus.SC_OK;
    }

    /**
     * Uses the same retry scheme as fetchAlerts: three attempts, with a randomized doubling pause
     * after each network error. A 200 reply returns at once without reading the body.
     */
    public static void updateGcmId( String oldId, String newId ) throws AlertException {
        int maxRetries = 3;
        Throwable lastException = null;

        final List params = new ArrayList<>( 1 );
        params.add( new BasicNameValuePair( "token", UserIdentity.getUserId() ) );
        params.add( new BasicNameValuePair( "old", oldId ) );
        params.add( new BasicNameValuePair( "new", newId ) );

        long sleepTime = 2_000 + random.nextInt( 1000 );

        for ( int i = 1; i <= maxRetries; ++i ) {


            try {
                final HttpResponse response = postForm( "https://api-host.example/registergcmidchange", params);
                if(isOk(response)){
                    return;
                } else {
                    throw new AlertException("Server error "+ response.getStatusLine().getStatusCode());
                }

            } catch ( IOException ex ) {
                LOG.error( "server request failed: " + ex );
                lastException = ex;

            }

            if ( i == maxRetries ) {
                break;
            }

            try {
                Thread.sleep( sleepTime );
                sleepTime *= 2;
            } catch ( InterruptedException e ) {
                Thread.currentThread().interrupt();
                break; // i.e. give up
            }
        }

        throw new AlertException( "Could not query alerts from server: " + lastException.getMessage());


    }

    /**
     * Shared source for the random part of the first pause in both retry loops.
     */
    private final static Random random = new Random( );
}
