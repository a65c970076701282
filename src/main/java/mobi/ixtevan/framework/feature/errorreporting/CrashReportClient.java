package mobi.ixtevan.framework.feature.errorreporting;

import android.content.Context;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.net.error.RequestError;

public class CrashReportClient extends ApiRequestTask {

    /**
     * Sets the shared context before building the alternate request keyed by publicKey.
     */
    public static ApiRequestTask create(Context context, String publicKey){
        initContext(context);

        return ApiRequestTask.createAltRequest(publicKey, new RequestError(), false);
    }

    protected CrashReportClient(){
        super(null, null, 0, false);
    }

}
