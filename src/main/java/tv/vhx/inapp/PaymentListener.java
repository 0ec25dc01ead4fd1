package tv.vhx.inapp;

/**
 * Outcome of a Play subscription purchase.
 */
public interface PaymentListener {

    void paymentSuccessful(PurchaseData purchaseData);

    void paymentCanceled();

    void paymentFailed();
}
