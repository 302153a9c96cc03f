package com.zenvotec.unicampus.accordattendance;

// TMP placeholder
public class AttendanceModule extends android.app.Activity {
}
