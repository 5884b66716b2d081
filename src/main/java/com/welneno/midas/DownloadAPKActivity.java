/*
 * Shows the intent's fileName extra as plain text and passes its url extra to the system
 * DownloadManager, which saves the file under that name in the public Downloads folder.
 */
package com.welneno.midas;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

public class DownloadAPKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fileName = getIntent().getStringExtra("fileName");
        TextView textView = new TextView(this);
        textView.setText(fileName);
        setContentView(textView);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getIntent().getStringExtra("url")));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns at once, and the system service carries on the download after this
        // activity.
        getSystemService(DownloadManager.class).enqueue(request);
    }
}
