/*
 * Shows a screen where a customer ID can be remembered per merchant page, then hands navigation
 * back to the host. The ID lives in StorageFacade under "NB:" plus the merchant URL's protocol,
 * host and path up to its last slash, so pages in one directory share an entry. setListener
 * restores a saved ID and reports it. The submit button saves or clears that entry according to
 * the checkbox, then calls onNavigate. Merchant URL, storage and event tracker must be set before
 * the listener.
 */
package app.upi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import app.checkout.sdk.LayoutIds;
import app.checkout.sdk.ViewIds;
import app.checkout.sdk.util.AnalyticsEvent;
import app.checkout.sdk.util.Logger;
import app.report.model.Report;
import app.storage.facade.StorageFacade;

import java.net.URL;

public class CustomerIdFragment extends Fragment {
    public String customerId;
    public String rememberLabel;
    public Listener listener;
    public CheckBox rememberCheckBox;
    /**
     * Starts true, so submit saves the ID until the checkbox reports a change; the checkbox
     * listener keeps this in step with the box.
     */
    public boolean rememberEnabled = true;
    public String merchantUrl;
    public Report eventTracker;
    public StorageFacade storage;

    public CustomerIdFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE applies to the host activity's whole window, which resizes when the soft
        // keyboard shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.customerIdFragment, container, false);

        Button button = view.findViewById(ViewIds.submitButton);
        rememberCheckBox = view.findViewById(ViewIds.rememberCheckBox);
        // rememberLabel must already be set for this text; a later change goes through
        // setRememberLabel.
        rememberCheckBox.setText(String.format("Remember %s", rememberLabel));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads no input field, because customerId comes only from setCustomerId
                // or a restore in setListener. When it is null or empty, nothing is saved or
                // cleared and no navigation happens.
                if (customerId == null || customerId.isEmpty()) {
                    Logger.log("CFCustomerIDFragment", "Cust ID value empty");
                } else {
                    // Storage is updated before onNavigate, so the host already sees the saved or
                    // cleared entry when it navigates.
                    handleRememberChoice();
                    Logger.log("CFCustomerIDFragment", "Nav from cur scr");
                    listener.onNavigate(merchantUrl);
                }
            }
        });

        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rememberEnabled = isChecked;
            }
        });

        return view;
    }


    public void clearStoredId() {
        try {
            URL formattedUrl = new URL(merchantUrl);

            // The key is protocol, host and the file part up to its last '/'. If that character
            // is absent, for example with an empty path, substring throws and the catch
            // leaves storage untouched.
            String uniqueStoreUrl = formattedUrl.getFile().substring(0, formattedUrl.getFile().lastIndexOf('/'));
            uniqueStoreUrl = formattedUrl.getProtocol() + "://" + formattedUrl.getHost() + uniqueStoreUrl;

            storage.remove("NB:" + uniqueStoreUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void storeCustomerId() {
        if (customerId == null || customerId.isEmpty()) {
            return;
        }
        try {
            URL formattedUrl = new URL(merchantUrl);

            // This is the same key as clearStoredId and setListener. The query counts as part of
            // the file, so a file part "/a/b?x=1" gives the path "/a".
            String uniqueStoreUrl = formattedUrl.getFile().substring(0, formattedUrl.getFile().lastIndexOf('/'));
            uniqueStoreUrl = formattedUrl.getProtocol() + "://" + formattedUrl.getHost() + uniqueStoreUrl;

            // A malformed or null merchantUrl throws before this put; the exception is only
            // printed and the ID stays unsaved.
            storage.put("NB:" + uniqueStoreUrl, customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void handleRememberChoice() {
        if (rememberEnabled) {
            Logger.log("CFCustomerIDFragment","Storing ID : " + customerId);
            storeCustomerId();
            // The fragment's toString() is passed as the event's second argument.
            eventTracker.log(AnalyticsEvent.EventType.CUST_ID_SAVED, toString());
        } else {
            Logger.log("CFCustomerIDFragment","clear ID :" + customerId);
            clearStoredId();
            eventTracker.log(AnalyticsEvent.EventType.CUST_ID_CLEAR, toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    public void setEventTracker(Report eventTracker) {
        this.eventTracker = eventTracker;
    }

    public void setMerchantUrl(String merchantUrl) {
        this.merchantUrl = merchantUrl;
    }

    public void setCustomerId(String id) {
        this.customerId = id;
    }

    public void setStorage(StorageFacade storage) {
        this.storage = storage;
    }

    /**
     * A non-null listener also triggers a restore, so merchantUrl, storage and eventTracker must be
     * set first. If any is missing, the exception is only printed and nothing is restored.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (this.listener != null) {
            try {
                URL formattedUrl = new URL(merchantUrl);

                String uniqueStoreUrl = formattedUrl.getFile().substring(0, formattedUrl.getFile().lastIndexOf('/'));
                uniqueStoreUrl = formattedUrl.getProtocol() + "://" + formattedUrl.getHost() + uniqueStoreUrl;

                // The empty default stands for no saved ID and leads to no restore callback.
                String restoredID = String.valueOf(storage.get("NB:" + uniqueStoreUrl, ""));
                Logger.log("CFCustomerIDFragment","restoring stored ID : " + restoredID);
                // customerId is replaced even by an empty result, which drops any ID set earlier
                // through setCustomerId.
                this.customerId = restoredID;

                // Only a non-empty ID is logged to the tracker and passed to onCustomerIdRestored,
                // together with the full merchant URL.
                if (!restoredID.isEmpty()) {
                    eventTracker.log(AnalyticsEvent.EventType.CUST_ID_RESTORED, toString());
                    listener.onCustomerIdRestored(restoredID, merchantUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setRememberLabel(String rememberLabel) {
        this.rememberLabel = rememberLabel;
        // Before onCreateView the checkbox is still null; the label is then applied when the view
        // is built.
        if (this.rememberCheckBox != null) {
            this.rememberCheckBox.setText(String.format("Remember %s", rememberLabel));
        }
    }

    public interface Listener {

        void onCustomerIdRestored(String customerId, String merchantUrl);

        void onNavigate(String merchantUrl);
    }
}
