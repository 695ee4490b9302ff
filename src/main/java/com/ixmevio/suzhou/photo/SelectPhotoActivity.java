/*
 * Lets the user pick gallery pictures from a grid, keeping the choice in the static
 * GirdItemAdapter.mSelectedImage so it outlives this screen and the caller can read it after
 * return. onCreateSafe wires up the header, the grid and its tap handler, then loads the gallery
 * at once or after the read permission is granted. Each tap toggles one path in the shared
 * selection, capped at GirdItemAdapter.MAX_SELECTED, and refreshes the grid and the count in the
 * title. Both ways out finish with an empty Intent; only the result code tells done from back, and
 * neither one undoes the selection.
 */
package com.ixmevio.suzhou.photo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.photo.adapter.GirdItemAdapter;
import com.ixmevio.tihui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to three pictures from the device's gallery (MediaStore images, newest first) into
 * GirdItemAdapter.mSelectedImage. "完成" returns result 1001, back returns 1002; both carry an
 * Intent, and the caller redraws its pictures from mSelectedImage.
 */
public class SelectPhotoActivity extends SafeActivity {

    public static final int RESULT_DONE = 1001;
    public static final int RESULT_BACK = 1002;
    /**
     * Matched in onRequestPermissionsResult to recognise the reply to this screen's request.
     */
    private static final int REQUEST_READ_IMAGES = 1;

    private GridView gv_photos;
    private GirdItemAdapter adapter;
    /**
     * Grid order; the adapter is built on this list and is notified after each reload.
     */
    private final List<String> paths = new ArrayList<String>();

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.select_photo_activity);
        // The selection is static, so the count can start above zero when pictures were picked on
        // an earlier visit.
        setBarTitle(title());
        // The header arrow goes through back() so that it returns RESULT_BACK, the same as the
        // hardware key.
        mHeaderLayout.bindBackEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mHeaderLayout.initRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent carries no data; the caller reads the chosen paths from
                // mSelectedImage.
                setResult(RESULT_DONE, new Intent());
                finish();
            }
        }, 15);

        gv_photos = (GridView) findViewById(R.id.gv_photos);
        adapter = new GirdItemAdapter(this, paths);
        gv_photos.setAdapter(adapter);
        gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes paths, the list that the adapter shows.
                String path = paths.get(position);
                // A tap toggles: a chosen path is always removed, a new one is added only below
                // the cap; at the cap, tapping an unchosen picture shows the limit instead.
                if (GirdItemAdapter.mSelectedImage.contains(path)) {
                    GirdItemAdapter.mSelectedImage.remove(path);
                } else if (GirdItemAdapter.mSelectedImage.size() < GirdItemAdapter.MAX_SELECTED) {
                    GirdItemAdapter.mSelectedImage.add(path);
                } else {
                    ToastUtils.toast("最多选择" + GirdItemAdapter.MAX_SELECTED + "张图片");
                }
                // Redraws the grid so that each picture's selected state matches the set.
                adapter.notifyDataSetChanged();
                setBarTitle(title());
            }
        });

        // From API 33 the image-specific permission is asked for; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // Loading waits for onRequestPermissionsResult; until then the grid stays empty.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ_IMAGES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_IMAGES) {
            // An empty result array, from a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                ToastUtils.toast("没有读取相册的权限");
            }
        }
    }

    private String title() {
        return "选择图片(" + GirdItemAdapter.mSelectedImage.size() + "/" + GirdItemAdapter.MAX_SELECTED + ")";
    }

    /**
     * Reads the paths of the gallery's pictures, newest first, skipping files that are gone.
     */
    private void loadImages() {
        // Cleared first, so loading a second time does not add duplicates.
        paths.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, which leads to the "no pictures" toast below.
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    // The stored path can be null or point to a file that has since been deleted;
                    // both are skipped.
                    if (path != null && new File(path).exists()) {
                        paths.add(path);
                    }
                }
            } finally {
                // Closes the cursor even if the column lookup throws.
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
        if (paths.isEmpty()) {
            ToastUtils.toast("相册中没有图片");
        }
    }

    private void back() {
        setResult(RESULT_BACK, new Intent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also returns RESULT_BACK instead of the default finish without a
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
