package dml.iap;

/**
 * The outcome of a billing call: the service's response code (0 is success) or one of
 * IabHelper's own negative codes.
 */
public class IabResult {
    int response;

    public IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
