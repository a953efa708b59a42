// Stand-in for the Meizu account sign-in SDK (sdk.meizu.auth): there is no Meizu account or sign-in server here.
package sdk.meizu.auth;

public class AuthRequest {
    private final String redirectUrl;
    private final ResponseType responseType;

    public AuthRequest(String redirectUrl, ResponseType responseType) {
        this.redirectUrl = redirectUrl;
        this.responseType = responseType;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public enum ResponseType {
        TOKEN,
        CODE
    }
}
