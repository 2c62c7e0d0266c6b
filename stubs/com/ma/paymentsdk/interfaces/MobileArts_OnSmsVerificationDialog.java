// Stand-in for the payment SDK's SMS verification callback (not available): receives a pin code to verify.
package com.ma.paymentsdk.interfaces;

public interface MobileArts_OnSmsVerificationDialog {
    void onSmsDialogVerify(String pincode);
}
