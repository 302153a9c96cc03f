package com.zenvotec.unicampus.regency;

// TMP placeholder
public class Login extends android.app.Activity {
}
