package com.zenvotec.unicampus.regency;

// TMP placeholder
public class PaymentOptions extends android.app.Activity {
}
