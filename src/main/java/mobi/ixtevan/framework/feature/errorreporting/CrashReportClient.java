package mobi.ixtevan.framework.feature.errorreporting;

import android.content.Context;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.net.error.RequestError;

public class CrashReportClient extends ApiRequestTask {

    /**
     * Sets the shared context before building the alternate request to url.
     */
    public static ApiRequestTask create(Context context, String url){
        initContext(context);

        return ApiRequestTask.createAltRequest(url, new RequestError(), false);
    }

    protected CrashReportClient(){
        super(null, null, 0, false);
    }

}
