package dml.iap;

/**
 * The outcome of a billing call: the service's response code (0 is success) or one of
 * IabHelper's own negative codes.
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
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

    public String toString() {
        return message + " (response " + response + ")";
    }
}
