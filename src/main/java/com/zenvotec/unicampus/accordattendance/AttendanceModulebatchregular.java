package com.zenvotec.unicampus.accordattendance;

// TMP placeholder
public class AttendanceModulebatchregular extends android.app.Activity {
}
