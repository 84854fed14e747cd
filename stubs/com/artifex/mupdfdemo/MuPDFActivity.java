// Stand-in for MuPDF's viewer activity (com.artifex.mupdfdemo), which no registry serves: the app
// only names its class, to take share requests from the PDF screen.
package com.artifex.mupdfdemo;

import android.app.Activity;

/**
 * Empty here; MuPDF's activity opens and shows the document it is started with.
 */
public class MuPDFActivity extends Activity {
}
