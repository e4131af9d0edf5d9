/*
 * Lists the start folder's files for multiple choice, entering folders on tap, and returns the
 * ticked files on OK as a ClipData of file Uris.
 */
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the NoNonsense file picker library, which no registry serves: lists the files of
 * the start folder (a folder is entered by a tap), lets the user tick several and returns them,
 * on OK, as ClipData of file Uris.
 */
public class FilePickerActivity extends Activity {

    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_MODE = "nononsense.intent.MODE";
    public static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
    public static final String EXTRA_PATHS = "nononsense.intent.PATHS";
    public static final int MODE_FILE = 0;

    ListView list;
    File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (files[position].isDirectory())
                    show(files[position]);
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ok);
        layout.addView(list);
        setContentView(layout);

        // Only the start path is read; the library also honours the mode, folder-creation and
        // multiple-selection extras, which this stub ignores.
        show(new File(getIntent().getStringExtra(EXTRA_START_PATH)));
    }

    void show(File folder) {
        setTitle(folder.getPath());
        files = folder.listFiles();
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
            names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
        list.clearChoices();
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    void confirm() {
        ClipData clip = null;
        for (int i = 0; i < files.length; i++) {
            if (!list.isItemChecked(i) || files[i].isDirectory())
                continue;
            ClipData.Item item = new ClipData.Item(Uri.fromFile(files[i]));
            if (clip == null)
                clip = new ClipData("files", new String[]{"*/*"}, item);
            else
                clip.addItem(item);
        }
        Intent result = new Intent();
        result.setClipData(clip);
        result.putExtra(EXTRA_ALLOW_MULTIPLE, true);
        setResult(RESULT_OK, result);
        finish();
    }
}
