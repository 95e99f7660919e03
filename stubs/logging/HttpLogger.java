// Stand-in for OkHttp's logging interceptor (artifact okhttp3 logging-interceptor, not on this
// build's class path): logs each request line and the reply status to logcat.
package logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpLogger implements Interceptor {
    /** 0 logs nothing; any other value logs the request line and the reply status. */
    public int value;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (value == 0) {
            return chain.proceed(request);
        }
        Log.d("OkHttp", "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d("OkHttp", "<-- " + response.code() + " " + response.request().url());
        return response;
    }
}
