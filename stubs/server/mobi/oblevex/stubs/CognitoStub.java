// Stands in for Amazon Cognito Identity, the sign-in service whose identity pool hands the app
// (through AWSMobileClient.getCredentialsProvider()) the temporary AWS credentials it signs its S3
// calls with; the real pool cannot be reached offline. It issues session credentials of its own,
// which the S3 stand-in accepts.
package mobi.oblevex.stubs;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;

import java.util.UUID;

public final class CognitoStub implements AWSCredentialsProvider {

    private AWSCredentials credentials;

    private CognitoStub() {
    }

    /** From now on AWSMobileClient hands out this stand-in's credentials (once per JVM is enough). */
    public static void install() {
        AWSMobileClient.getInstance().setCredentialsProvider(new CognitoStub());
    }

    @Override
    public synchronized AWSCredentials getCredentials() {
        if (credentials == null) {
            refresh();
        }
        return credentials;
    }

    /** A new identity's session: key id, secret and token, as the pool would give. */
    @Override
    public synchronized void refresh() {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        credentials = new BasicSessionCredentials("ASIA" + id.substring(0, 16), UUID.randomUUID().toString(), id);
    }
}
