package com.zenvotec.unicampus.accordattendance;

// TMP placeholder
public class AttendanceDetails extends android.app.Activity {
}
