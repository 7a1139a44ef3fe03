package payment.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListAdapter;

import payment.api.CreateOrderApi;

/**
 * Shared flow of the app payment screens: create the order, open the payment app with the order's
 * link, and verify the payment when the app returns.
 */
public abstract class AppPaymentActivity extends ProcessPaymentActivity {
  public static final int PAYMENT_APP_REQUEST = 1131;

  public abstract CreateOrderApi.PaymentMode paymentMode();

  /**
   * Checks made before the order is created; false ends the screen.
   */
  public boolean canPay() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A repeated order has already finished with PENDING.
    if (isFinishing()) {
      return;
    }
    configureScreen(this, getOrientation());
    orderRequest = paymentMode();
    if (canPay()) {
      currentStep = PaymentStep.CREATE;
      createOrder(orderRequest);
    }
  }

  /**
   * Opens the payment link in the given package, or in any app that takes it when that is null.
   */
  public void openPaymentApp(String paymentLink, String packageName) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentLink));
    if (packageName != null) {
      intent.setPackage(packageName);
    }
    currentStep = PaymentStep.OPEN;
    try {
      startActivityForResult(intent, PAYMENT_APP_REQUEST);
    } catch (ActivityNotFoundException e) {
      handleFailure("Unable to open the payment app.", true);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == PAYMENT_APP_REQUEST && currentStep == PaymentStep.OPEN) {
      currentStep = PaymentStep.VERIFY;
      verifyPayment();
    }
  }

  /**
   * A list to pick from; cancelling it backs out of the payment.
   */
  public void showChoices(String title, ListAdapter adapter, DialogInterface.OnClickListener onPick) {
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(title)
        .setAdapter(adapter, onPick)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            cancelPayment();
          }
        })
        .create();
    if (!isFinishing()) {
      dialog.show();
    }
  }
}
