// Stand-in for the Meizu account sign-in SDK (sdk.meizu.auth): there is no Meizu account or sign-in server here.
package sdk.meizu.auth;

public class OAuthToken {
}
