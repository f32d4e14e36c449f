/*
 * Lists the files of the local media folder as lines of name and readable size, and shows the
 * empty view when there are no rows. The folder is read once in onCreate, so files added later
 * appear only when the screen is created again.
 */
package com.torrelin.kernel.album;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.base.BaseActivity;
import com.torrelin.kernel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The photos and videos saved on the phone, newest first. */
public class LocalGalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_gallery);
        ListView listView = findViewById(R.id.gallery_list);
        listView.setEmptyView(findViewById(R.id.gallery_empty));
        // listFiles returns null when the folder is missing or can't be read; the check below
        // treats that as an empty list.
        File[] files = new File(LocalFileManager.getInstance().getMediaDir()).listFiles();
        List<String> rows = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped so that larger modification times sort first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Subfolders are skipped here, although they still took part in the sort.
                if (file.isFile()) rows.add(file.getName() + "  (" + Formatter.formatFileSize(this, file.length()) + ")");
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
