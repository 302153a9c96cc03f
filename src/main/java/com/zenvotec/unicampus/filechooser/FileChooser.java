package com.zenvotec.unicampus.filechooser;

// TMP placeholder
public class FileChooser extends android.app.Activity {
}
