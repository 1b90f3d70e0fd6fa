// Stand-in for cwac-cam2's AbstractCameraActivity (com.commonsware.cwac.cam2). There is no camera
// here, so "taking a picture" draws a plain placeholder picture (solid background, one circle),
// writes it as JPEG to the Uri the caller asked for (MediaStore.EXTRA_OUTPUT) and returns
// RESULT_OK with that Uri as data; RESULT_CANCELED when it cannot be written.
package com.commonsware.cwac.cam2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractCameraActivity extends Activity {

    public enum Quality {
        LOW, HIGH
    }

    static final String EXTRA_QUALITY = "cwac_cam2_quality";
    static final String EXTRA_ZOOM_STYLE = "cwac_cam2_zoom_style";
    static final String EXTRA_CONFIRM = "cwac_cam2_confirm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        boolean high = getIntent().getSerializableExtra(EXTRA_QUALITY) == Quality.HIGH;
        try {
            writePicture(output, high);
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void writePicture(Uri output, boolean high) throws IOException {
        int width = high ? 1280 : 640;
        int height = high ? 960 : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF607D8B);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFCFD8DC);
        canvas.drawCircle(width / 2f, height / 2f, height / 4f, paint);
        OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(new File(output.getPath()))
                : getContentResolver().openOutputStream(output);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, high ? 95 : 70, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
