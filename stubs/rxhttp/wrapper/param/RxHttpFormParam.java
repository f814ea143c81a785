/* Stand-in for RxHttp's RxHttpFormParam (not served): a form-encoded POST. */
package rxhttp.wrapper.param;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Collects form fields, with null values as empty strings, and sends them as a form-encoded POST.
 */
public final class RxHttpFormParam extends RxHttp {
    private final FormBody.Builder form = new FormBody.Builder();

    RxHttpFormParam(String url) {
        super(url);
    }

    public RxHttpFormParam add(String key, Object value) {
        form.add(key, value == null ? "" : value.toString());
        return this;
    }

    @Override
    Request buildRequest() {
        return new Request.Builder().url(url).post(form.build()).build();
    }
}
