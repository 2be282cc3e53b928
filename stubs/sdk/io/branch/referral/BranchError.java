// Stand-in for the Branch deep-link SDK (io.branch.referral.BranchError): the error handed to
// Branch callbacks.
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
