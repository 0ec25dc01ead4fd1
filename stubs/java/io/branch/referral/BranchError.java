// Stand-in for the Branch SDK's io.branch.referral.BranchError: the reason a session could not
// start. The Branch stand-in reads links locally and never fails, so it hands none on.
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
