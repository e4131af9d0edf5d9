/*
 * Lets the user collect audio file paths, preview them one at a time and join them into a single
 * new file in the home folder. Paths enter through onActivityResult, from either the system audio
 * picker or a multi-select file picker, are kept in songs, and are shown by reloadItems, which
 * builds a new list adapter each call. A join flows from the join button to joinMp3Dialog for the
 * name, getFileName for a free file name, startConversion for the write-storage permission,
 * joinMp3 for the extension check and finally the JoinMp3 task. The single MediaPlayer mp is
 * shared by playAudio, stopAudio and onDestroy, and audio_name carries the chosen output name
 * across the permission request.
 */
package grant.audio.cutter.and.joiner.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;
import com.nononsenseapps.filepicker.FilePickerActivity;

import grant.audio.cutter.and.joiner.R;
import grant.audio.cutter.and.joiner.adapter.JoinerAdapter;
import grant.audio.cutter.and.joiner.cache.ActivityContext;
import grant.audio.cutter.and.joiner.utility.FileManager;
import grant.audio.cutter.and.joiner.utility.Utility;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class JoinerFragment extends Fragment {

    View view;
    private RecyclerView rv = null;
    /**
     * Paths to join, in join order. The first entry sets the output extension, and every other
     * entry must have the same extension.
     */
    private ArrayList<String> songs = new ArrayList<>();

    Typeface tf;

    static final int SELECT_VIDEO_CLIP_FILE_BROWSER = 2;

    /**
     * Request code for the write-storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    static final int REQUEST_CODE_PERMISSIONS = 419;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
     * system audio picker, 3 for the file picker.
     */
    final static int ACTION_SELECT_AUDIO = 1;
    final static int ACTION_FILE_CODE = 3;

    String output_extension = null;

    /**
     * Last path accepted from the system audio picker.
     */
    String audio_path = null;

    /**
     * One player reused for every preview. It is reset before each new source and released in
     * onDestroy.
     */
    MediaPlayer mp = new MediaPlayer();

    Bitmap play_icon = null;
    Bitmap stop_icon = null;

    String file_name = "";
    String name = "";
    /**
     * Result of the last join. It is cleared before each join starts, written by the background
     * task and read in onPostExecute.
     */
    boolean done;

    String display_name = "";
    /**
     * Output file name with its extension. It is stored here so that a join can resume after the
     * permission dialog returns.
     */
    String audio_name = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_joiner, container, false);

        play_icon = BitmapFactory.decodeResource(getResources(), R.drawable.play);
        stop_icon = BitmapFactory.decodeResource(getResources(), R.drawable.stop);

        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font.ttf");

        // Run before anything is listed or saved, because the join output and the progress log
        // both live under FileManager.getHOME().
        FileManager.createDefaultFolder();

        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);

        ((Button) view.findViewById(R.id.add_song))
                .setTypeface(tf);

        ((Button) view.findViewById(R.id.join_songs))
                .setTypeface(tf);



        view.findViewById(R.id.add_song).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // Hiding the button for 50 ms gives a brief press flash. An invisible view gets no
                // clicks, so a double tap cannot open two dialogs.
                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        selectAudioDialog();

                    }
                }, 50);


            }


        });

        view.findViewById(R.id.join_songs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);

                        // A join needs at least two paths. With zero or one, only a message
                        // appears and no dialog opens.
                        if (songs.size() <= 1) {

                            show("You must select at least two Similar Audio.");

                        } else {
                            joinMp3Dialog();
                        }
                    }
                }, 50);


            }


        });


        return view;
    }

    /**
     * The extension check runs before the task starts. The task gets the live songs list and an
     * output name that already has its extension.
     */
    public void joinMp3(String audio_name) {

        if (!isValidExtension())
            show("Audio Cutter And Joiner can only join similar files.");
        else
            new JoinMp3(songs, audio_name).execute();

    }

    /**
     * Takes each path's extension from its last '.' to the end, dot included, and compares it
     * case-insensitively with the first path's. The first mismatch ends the loop and returns
     * false. For example, "a.MP3" and "b.mp3" give true, while "a.mp3" and "b.wav" give false.
     * Entry 0 is compared with itself, so a one-entry list gives true. The method reads
     * songs.get(0), so the list must not be empty.
     */
    public boolean isValidExtension() {
        boolean result = false;

        String audio_path = songs.get(0);
        String last_extension = audio_path.substring(audio_path.lastIndexOf("."), audio_path.length());

        for (int i = 0; i < songs.size(); i++) {

            audio_path = songs.get(i);
            String new_extension = audio_path.substring(audio_path.lastIndexOf("."), audio_path.length());

            if (last_extension.equalsIgnoreCase(new_extension)) {

                result = true;

            } else {
                result = false;
                break;
            }


        }

        return result;
    }


    /**
     * Opens the file as a FileDescriptor, hands it to the shared player and prepares synchronously
     * before starting. When playback ends, the player is reset, the given button goes back to the
     * play icon, and the list is rebuilt with no playing position. Any exception is only printed,
     * and nothing plays.
     */
    public void playAudio(String filePath, final FloatingActionButton play) {

        try {

            mp.reset();

            FileInputStream is = new FileInputStream(filePath);
            FileDescriptor fd = is.getFD();

            mp.reset();
            mp.setDataSource(fd);
            // setDataSource has already taken the descriptor, so the stream can be closed before
            // prepare.
            is.close();

            mp.prepare();


            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public synchronized void onCompletion(MediaPlayer mp) {

                    mp.reset();
                    play.setImageBitmap(play_icon);

                    reloadItems();


                }
            });

            mp.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stops only when something is playing and does not reset the player; playAudio resets it
     * before the next source.
     */
    public void stopAudio() {

        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
        }
    }

    /**
     * The position must be a valid index into songs. The list is rebuilt at once so the adapter
     * never holds a stale index.
     */
    public void removeSong(int position) {

        songs.remove(position);
        reloadItems();

    }

    public void reloadItems() {

        // A new adapter is made on every call instead of notifying the old one. It gets the
        // literal "audio_path" and position -1 as its playing path and position.
        rv.setAdapter(new JoinerAdapter(this, songs, "audio_path", -1));

        ((TextView) view.findViewById(R.id.no_media_prompt)).setTypeface(tf);

        // The empty-list prompt shows only when songs has no entries.
        if (songs.size() >= 1) {
            view.findViewById(R.id.no_media_prompt).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.no_media_prompt).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Same as reloadItems(), but the caller passes the path and position that are playing so the
     * adapter can mark them.
     */
    public void reloadItems(String playingPath, int song_position) {

        rv.setAdapter(new JoinerAdapter(this, songs, playingPath, song_position));

        ((TextView) view.findViewById(R.id.no_media_prompt)).setTypeface(tf);

        if (songs.size() >= 1) {
            view.findViewById(R.id.no_media_prompt).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.no_media_prompt).setVisibility(View.VISIBLE);
        }

    }


    public void refresh() {
        reloadItems();
    }

    @Override
    public void onResume() {

        // The shared ActivityContext must already hold the activity when this fragment resumes.
        ActivityContext.instance().activity.enableFlip();

        reloadItems();

        super.onResume();
    }

    @Override
    public void onPause() {

        // Pausing stops any preview, so sound does not carry on while the fragment is off screen.
        stopAudio();

        super.onPause();

    }

    @Override
    public void onDestroy() {
        // After release the player cannot be used again, so playAudio must not run after this
        // fragment is destroyed.
        mp.release();
        super.onDestroy();
    }

    /**
     * Returns a name free in the home folder, with the extension but without the folder. For
     * example, with user_choice "mix", extension ".mp3", and mix.mp3 and mix(1).mp3 already
     * present, it tries mix(1), then mix(2), and returns "mix(2).mp3".
     */
    public String getFileName(String user_choice, String extension) {

        String file_name = user_choice;

        int count = 1;

        // append "(n)" until the name is free in the home folder
        while (new File(FileManager.getHOME() + file_name + extension).exists()) {

            file_name = user_choice + "(" + count + ")";
            count++;
        }

        return file_name + extension;

    }


    /**
     * Asks for the output name in a dialog that cannot be cancelled, so only its Cancel and Save
     * buttons close it. The window layout is copied and applied after show to stretch the dialog
     * to full width.
     */
    public void joinMp3Dialog() {

        final Dialog d = new Dialog(getActivity());

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        d.setContentView(R.layout.dialog_save);

        d.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(d.getWindow()
                .getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        d.show();

        d.getWindow().setAttributes(lp);


        ((TextView) d.findViewById(R.id.name)).setText(this.name);


        d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();

                    }
                }, 100);


            }


        });


        d.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);

                        String FILE_NAME = ((TextView) d.findViewById(R.id.name))
                                .getText()
                                .toString();


                        // The output extension, dot included, comes from the first path. The join
                        // button allows this dialog only when at least two paths exist.
                        String audio_path = songs.get(0);
                        final String EXTENSION = audio_path.substring(audio_path.lastIndexOf("."), audio_path.length());


                        // An empty name and a name containing '/' or '"' are rejected with a
                        // message, and the dialog stays open. Otherwise the free name is resolved,
                        // the conversion starts, and then the dialog closes.
                        if (FILE_NAME.length() == 0)
                            show("Input a name!");
                        else {


                            if (FILE_NAME.contains("/") || FILE_NAME.contains("\""))
                                show("Invalid name! . Cannot contain '/' or '' characters.");
                            else {

                                String STORAGE_NAME = getFileName(FILE_NAME, EXTENSION);

                                startConversion(STORAGE_NAME);

                                d.dismiss();

                            }


                        }

                    }
                }, 100);


            }

        });


    }


    /**
     * Offers two sources: the system audio picker (gallery) or the multi-select file picker
     * (file_manager). Each result comes back in onActivityResult under its own request code.
     */
    public void selectAudioDialog() {
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_select);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(d.getWindow()
                .getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        d.show();

        d.getWindow().setAttributes(lp);

        d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();

                    }
                }, 100);
            }
        });

        d.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();

                        selectAudio();

                    }
                }, 50);
            }
        });

        d.findViewById(R.id.file_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        d.dismiss();

                        // The picker opens in file mode at the external storage root. It allows
                        // picking several files but not creating folders.
                        Intent i = new Intent(getActivity(), FilePickerActivity.class);
                        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, true);
                        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
                        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
                        i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
                        startActivityForResult(i, ACTION_FILE_CODE);

                    }
                }, 50);


            }
        });


    }


    public void selectAudio() {

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("audio/*");
        startActivityForResult(i, ACTION_SELECT_AUDIO);

    }


    /**
     * From API 23 on, the write-storage permission is checked at run time. If it is missing and
     * the system says a rationale should be shown, only a message appears and no request is made.
     * Otherwise the request is sent, and the join resumes in onRequestPermissionsResult. Below API
     * 23 the join starts at once.
     */
    public void startConversion(String audio_name) {

        // Stored before the check so that onRequestPermissionsResult can join with the same name.
        this.audio_name = audio_name;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showNeedPermissionsMessage();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_PERMISSIONS);
                }
            }
            else {

                done = false;
                joinMp3(audio_name);

            }
        } else {
            done = false;
            joinMp3(audio_name);

        }


    }

    private void showNeedPermissionsMessage() {

        show(getString(R.string.error_no_permissions));

    }


    /**
     * Opens the URL held in the rate_us string resource with a view intent; moreApps does the same
     * with more_apps.
     */
    public void rateUs() {
        String url = getString(R.string.rate_us);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void moreApps() {

        String url = getString(R.string.more_apps);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Shows a plain message with a single "Okay" button that only dismisses it.
     */
    protected void show(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)

                .setNegativeButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();

    }

    /**
     * Handles two request codes. A single pick from the system picker is resolved to a file path
     * and added at once, and the list is rebuilt. Paths from the file picker are added without a
     * rebuild here; onResume rebuilds the list when the fragment returns from the picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == ACTION_SELECT_AUDIO && resultCode == Activity.RESULT_OK) {

            if (resultData != null) {

                Uri selectedAudioUri = resultData.getData();
                String[] filePathColumn = {MediaStore.Audio.Media.DATA};
                // Turns the content Uri into a file path by reading the MediaStore DATA column
                // from the first row.
                Cursor cursor = getActivity().getContentResolver().query(selectedAudioUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String audioPath = cursor.getString(columnIndex);
                cursor.close();

                try {

                    // The suffix check is case-sensitive and accepts five extensions, so
                    // "song.MP3" is rejected with a message.
                    if (audioPath != null && (audioPath.endsWith(".mp3") || audioPath.endsWith(".wav") || audioPath.endsWith(".m4a") || audioPath.endsWith(".ogg") || audioPath.endsWith(".aac"))) {

                        audio_path = audioPath;

                        songs.add(audio_path);
                        reloadItems();

                    } else
                        show("Invalid audio format!!!");


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }

        // This branch runs only when the result carries the allow-multiple flag set to true.
        if (requestCode == ACTION_FILE_CODE && resultCode == Activity.RESULT_OK
                && resultData.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {
            // For JellyBean and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ClipData clip = resultData.getClipData();

                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        Uri uri = clip.getItemAt(i).getUri();

                        String audioPath = Uri.decode(uri.toString());

                        if (audioPath.contains("file://")) {

                            audioPath = audioPath.replace("file://", "");
                        }

                        if (audioPath.endsWith(".mp3") || audioPath.endsWith(".wav") || audioPath.endsWith(".m4a") || audioPath.endsWith(".ogg") || audioPath.endsWith(".aac")) {

                            songs.add(audioPath);

                        }
                    }
                }
                // For older versions
            } else {
                // Before Jelly Bean no ClipData is read; the picked paths come as a string list
                // extra.
                ArrayList<String> paths = resultData.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);

                if (paths != null) {
                    for (String path : paths) {
                        Uri uri = Uri.parse(path);

                        String audioPath = Uri.decode(uri.toString());

                        if (audioPath.contains("file://")) {

                            audioPath = audioPath.replace("file://", "");
                        }

                        if (audioPath.endsWith(".mp3") || audioPath.endsWith(".wav") || audioPath.endsWith(".m4a") || audioPath.endsWith(".ogg") || audioPath.endsWith(".aac")) {

                            songs.add(audioPath);

                        }
                    }
                }
            }

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Starts from true and ANDs each result, so one denied entry blocks the join. The join
        // reuses the audio_name saved by startConversion.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            boolean userAllowed = true;
            for (int result : grantResults) {
                userAllowed &= (result == PackageManager.PERMISSION_GRANTED);
            }

            if (userAllowed) {

                done = false;
                joinMp3(audio_name);


            } else {
                showNeedPermissionsMessage();
            }
        } else {

            // Results for other request codes are ignored.
            return;
        }
    }

    /**
     * Shows a progress dialog in onPreExecute, then runs the blocking join and a log-polling
     * thread in doInBackground. onPostExecute handles the result through the outer done field. The
     * song list and output name are fixed when the task is built.
     */
    public class JoinMp3 extends AsyncTask<String, Integer, String> {

        public JoinMp3(ArrayList<String> songs, String audio_name) {
            this.songs = songs;
            this.audio_name = audio_name;

        }


        /**
         * Created on the UI thread in onPreExecute and shared by the Stop button and the
         * background join.
         */
        LoadJNI vk = null;
        ProgressDialog progressDialog;
        ArrayList<String> songs = null;
        String audio_name = null;

        @Override
        protected void onPreExecute() {
            vk = new LoadJNI();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Joining Audio files\nPlease wait...");
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            // Stop cancels the task, passes the activity to vk.fExit, clears the log files and
            // closes the dialog.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, Html.fromHtml("Stop!"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    JoinMp3.this.cancel(true);
                    vk.fExit(getActivity());
                    Utility.clearUpLogFiles();

                    dialog.dismiss();

                }
            });

            progressDialog.show();


        }

        @Override
        protected String doInBackground(final String... params) {
            // The log file is created if absent so that the ProgressCalculator below has a file to
            // read.
            final String LOG_PATH = FileManager.getHOME() + "vk.log";

            File f = new File(LOG_PATH);
            if (!f.exists()) {

                FileManager.createDefaultFolder();
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // polls the ffmpeg log to update the progress bar until the join ends
            Thread th = new Thread(
                    new Runnable() {

                        ProgressCalculator pc = null;

                        {
                            pc = new ProgressCalculator(LOG_PATH);
                        }

                        public void run() {
                            Log.d("ffmpeg4android", "Progress update started");
                            try {
                                while (true) {
                                    // Every 300 ms the progress is read from the log. A value of 0
                                    // is skipped, values below 100 move the bar, and at 100
                                    // initCalcParamsForNextInter is called with the bar left
                                    // unchanged. The loop ends only on interrupt or exception.
                                    Thread.sleep(300);
                                    int progress = pc.calcProgress();
                                    if (progress == 0)
                                        continue;
                                    if (progress < 100)
                                        progressDialog.setProgress(progress);

                                    if (progress == 100) {
                                        pc.initCalcParamsForNextInter();
                                    }
                                }
                            } catch (InterruptedException e) {
                                Log.d("ffmpeg4android", "Progress update stopped");
                            } catch (Exception e) {
                                Log.e("threadmessage", e.getMessage());
                            }
                        }
                    }
            );

            th.start();

            // Blocks until the join ends. The interrupt then breaks the poller's sleep with
            // InterruptedException, which stops the progress updates.
            done = Utility.joinMp3Files(getActivity(), vk, songs, audio_name);
            th.interrupt();


            return "";
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            progressDialog.dismiss();
            Utility.clearUpLogFiles();


            // On success the home screen opens, and the full output path (home folder plus name)
            // is passed to updateMediaDB. On failure only an error message appears.
            if (done) {

                ActivityContext.instance().activity.openHome();
                Utility.updateMediaDB(getActivity(), FileManager.getHOME() + audio_name);

            } else {
                show("Oops! App encounter an error. Please try again later.");
            }


        }


    }


}
