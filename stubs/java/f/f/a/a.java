package f.f.a;

import com.kwai.auth.common.InternalResponse;

/** Stand-in: the Kwai sign-in SDK's result listener (under the obfuscated name the code calls). */
public interface a {
    void onSuccess(InternalResponse response);

    void onFailed(String state, int errCode, String errMsg);

    void onCancel();
}
