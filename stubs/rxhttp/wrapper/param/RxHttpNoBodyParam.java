/* Stand-in for RxHttp's RxHttpNoBodyParam (not served): a GET. */
package rxhttp.wrapper.param;

import okhttp3.Request;

public final class RxHttpNoBodyParam extends RxHttp {

    RxHttpNoBodyParam(String url) {
        super(url);
    }

    @Override
    Request buildRequest() {
        return new Request.Builder().url(url).get().build();
    }
}
