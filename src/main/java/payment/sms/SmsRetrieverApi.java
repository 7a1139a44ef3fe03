package payment.sms;

/**
 * An Interface for serving Sms Consent
 */
public interface SmsRetrieverApi {

}
