// Stand-in for multi-image-selector's MultiImageSelectorActivity (me.nereo.multi_image_selector): a
// plain list of the device's pictures (MediaStore file paths, newest first); tapping one returns
// RESULT_OK with its path in the EXTRA_RESULT string list. It has no camera tile and picks one
// picture, as its only caller asks. A device without pictures gets a placeholder picture (solid
// background, one square) written to the cache folder and returned at once, the way the camera
// stand-in (com.commonsware.cwac.cam2) makes one. Needs an <activity> entry in the app's manifest.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = queryPictures();
        if (paths.isEmpty()) {
            try {
                finishWith(writePlaceholder());
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
            return;
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWith(paths.get(position));
            }
        });
        setContentView(list);
    }

    private ArrayList<String> queryPictures() {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) paths.add(path);
                }
            } finally {
                cursor.close();
            }
        }
        return paths;
    }

    private String writePlaceholder() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF8D6E63);
        Paint paint = new Paint();
        paint.setColor(0xFFD7CCC8);
        canvas.drawRect(200, 200, 600, 600, paint);
        File file = new File(getCacheDir(), "picked.jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }

    private void finishWith(String path) {
        ArrayList<String> result = new ArrayList<>();
        result.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }
}
