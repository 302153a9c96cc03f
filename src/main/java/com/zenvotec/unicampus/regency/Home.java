package com.zenvotec.unicampus.regency;

// TMP placeholder
public class Home extends android.app.Activity {
}
