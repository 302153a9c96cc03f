package com.zenvotec.unicampus.regency;

// TMP placeholder
public class AddFeedback extends android.app.Activity {
}
