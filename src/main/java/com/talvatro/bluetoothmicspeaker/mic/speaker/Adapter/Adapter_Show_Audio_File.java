/*
 * Lists audio file paths as rows in a RecyclerView, showing each file's name, upper-cased
 * extension, last-modified date and size, and gives each row a popup menu to delete, rename or
 * share the file. Tapping a row opens a player dialog that plays the path through a VideoView,
 * loops a Lottie animation while playing, and keeps a seek bar and time labels in step through a
 * Handler that polls every 100 ms. The player views live in fields that each showDialog call
 * replaces. setVideoProgress runs from the prepared callback, so it always follows preparation.
 * Delete and rename change files on disk, and updating the list is left to the host activity's
 * Refresh.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.Adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talvatro.bluetoothmicspeaker.mic.speaker.Classe.audioPathprefs;
import com.talvatro.bluetoothmicspeaker.mic.speaker.R;
import com.talvatro.bluetoothmicspeaker.mic.speaker.UI.Show_All_Music_Activity;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import top.oply.opuslib.OpusPlayer;

public class Adapter_Show_Audio_File extends RecyclerView.Adapter<Adapter_Show_Audio_File.MyViewHolder> {
    /**
     * Paths of the listed files, kept as the caller's own list. Adapter positions index straight
     * into it, and getItemCount reports its size.
     */
    ArrayList<String> file_list;
    Activity context;
    String File_Path;
    private OpusPlayer opusPlayer = null;
    /**
     * Playback position and duration in milliseconds as read from the VideoView. Both
     * setVideoProgress and the seek bar listener write them.
     */
    double mcurrent_pos, mtotal_duration;

    public Adapter_Show_Audio_File(ArrayList<String> file_list, Activity context) {
        this.file_list = file_list;
        this.context = context;
        audioPathprefs.init(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Holds the path of whichever row was bound last. The listeners below read their path from
        // file_list by position instead.
        File_Path = file_list.get(position);

        // Keeps the text after the last slash, so "/x/a.mp3" shows "a.mp3". With no slash,
        // lastIndexOf gives -1 and the whole path is kept.
        String file_name = File_Path.substring(File_Path.lastIndexOf("/") + 1);
        holder.textView_title.setText(file_name);

        // Keeps the text after the last dot, upper-cased, so "a.mp3" shows "MP3". A path with no
        // dot shows the whole path upper-cased.
        String ext = File_Path.substring(File_Path.lastIndexOf(".") + 1).toUpperCase();
        holder.text_ext.setText(ext);

        File file = new File(file_list.get(position));
        Date lastModDate = new Date(file.lastModified());
        // Formats the modification time as day, short month name and four-digit year in the
        // default locale. A missing file has lastModified 0, so it shows the epoch's date.
        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
        String dateStr = formatter.format(lastModDate);
        holder.text_date.setText(dateStr);

        String path = file_list.get(position);
        // Integer division gives whole kilobytes, rounded down, and the string round-trip turns
        // the long into an int. For 3,000,000 bytes this is 2929 KB.
        int file_size = Integer.parseInt(String.valueOf(new File(path).length() / 1024)); /* <== calculates the size of a file */

        // Above 1024 KB the size is shown in megabytes with up to two decimals, so 2929 / 1024 =
        // 2.86 shows as "2.86 MB". A size of exactly 1024 stays "1024 KB".
        if (file_size > 1024) {
            double size_mb = file_size;

            size_mb = size_mb / 1024;

            DecimalFormat df = new DecimalFormat("#0.##");
            String file_size_mb = df.format(size_mb);
            holder.txt_size.setText(file_size_mb + " MB");
        } else {
            // The value is a whole number, so the pattern prints no decimals. An empty or missing
            // file shows "0 KB".
            DecimalFormat df = new DecimalFormat("#0.##");
            String file_size_MB = df.format(file_size);
            holder.txt_size.setText(file_size_MB + " KB");
        }

        // Each listener keeps the position it was bound with and reads that entry of file_list
        // when tapped.
        holder.Option_Menu_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String file_path = file_list.get(position);
                Open_menu(holder, position, file_path);

            }
        });


        // The row, its title and its extension label all open the same player dialog.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);

            }
        });
        holder.textView_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);
            }
        });

        holder.text_ext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);
            }
        });

    }


    private void Open_menu(MyViewHolder holder, int position, String file_path) {
        // The menu is anchored to the row's menu button, and each choice is routed by item id to
        // delete, rename or share.
        PopupMenu popupMenu = new PopupMenu(context, holder.Option_Menu_Btn);

        popupMenu.inflate(R.menu.option_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:

                        Open_Dialog_For_Dlt(position);


                        break;
                    case R.id.rename:
                        Open_Dialog_For_Update(position);
                        break;
                    case R.id.share:

                        Share(file_path);
                        break;

                }

                // false is returned for every item, so the click is not reported as handled.
                return false;
            }
        });

        popupMenu.show();
    }

    private void Share(String file_path) {
        // The file is exposed through a content URI whose authority is the package name plus
        // ".provider", which has to match a FileProvider declared for the app. FileProvider throws
        // IllegalArgumentException for a path that none of its configured roots cover.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(file_path));

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        // The read grant lets the app picked in the chooser open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_SUBJECT, "Share File");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        context.startActivity(Intent.createChooser(share, "share:"));
    }


    /**
     * Asks for confirmation before deleting. The toast and refresh happen only when the file still
     * exists at that moment, and the toast tells whether it was deleted. The list refreshes only
     * when the host is Show_All_Music_Activity.
     */
    private void Open_Dialog_For_Dlt(int position) {
        AlertDialog.Builder aldbuilder = new AlertDialog.Builder(context);
        aldbuilder.setTitle("Delete");
        aldbuilder.setMessage(context.getString(R.string.areYouSureDelete));

        aldbuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(file_list.get(position));
                if (file.exists()) {
                    boolean deleted = file.delete();
                    Toast.makeText(context, context.getString(deleted ? R.string.deleted : R.string.notDeleted), Toast.LENGTH_SHORT).show();

                    if (context instanceof Show_All_Music_Activity) {
                        ((Show_All_Music_Activity) context).Refresh();
                    }
                }
            }
        });
        // With a null listener, "No" just closes the dialog and leaves the file alone.
        aldbuilder.setNegativeButton("No", null);
        aldbuilder.show();

    }


    private void Open_Dialog_For_Update(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update?");
        builder.setMessage("Update title!");
        final EditText Title = new EditText(context);
        Title.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        String path = file_list.get(position);
        // Only a dot after the first character starts an extension, and the last dot is where the
        // name splits. So "a.b.mp3" shows "a.b", while ".a.mp3" has its first dot at index 0 and
        // is shown whole.
        final String name = new File(path).getName();
        String Filename;
        // Strip the extension from the name shown for editing
        if (name.indexOf(".") > 0)
            Filename = name.substring(0, name.lastIndexOf("."));
        else {
            Filename = name;
        }

        // The extension, with its dot, is what the name holds beyond the title shown, and it is
        // added back on rename. A name shown whole has none.
        String fileEXT = name.substring(Filename.length());
//            Adding Text into Edit Text
        Title.setText(Filename);

//        Adding View
        builder.setView(Title);
        builder.setCancelable(true);

        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are dropped from the new title before it is joined to the
                // path.
                String Title_text = Title.getText().toString().trim();

//                Path of old file
                File file = new File(file_list.get(position));

                // The new path is the parent folder, the trimmed text and the original extension.
                // For example, "/x/a.mp3" renamed to "b" becomes "/x/b.mp3". Empty text gives
                // "/x/.mp3".
                String filename = file.getAbsoluteFile().getParent() + "/" + Title_text + fileEXT;


                // The toast tells whether renameTo worked; the refresh runs either way.
                boolean renamed = file.renameTo(new File(filename));
                Toast.makeText(context, context.getString(renamed ? R.string.nameUpdated : R.string.nameNotUpdated), Toast.LENGTH_SHORT).show();

                // Only this host activity gets a refresh, because the adapter itself never edits
                // file_list.
                if (context instanceof Show_All_Music_Activity) {
                    ((Show_All_Music_Activity) context).Refresh();
                }


            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The white background is set on the dialog's window after the dialog has been shown.
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    @Override
    public int getItemCount() {
        return file_list.size();
    }

    /**
     * Looks up each row view once per inflated row, so binding only sets text and listeners.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView_title;
        TextView text_ext;
        TextView txt_size;
        TextView text_date;
        ImageView imageView;
        ImageView Option_Menu_Btn;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            textView_title = itemView.findViewById(R.id.title);
            text_ext = itemView.findViewById(R.id.ext);
            txt_size = itemView.findViewById(R.id.size);
            text_date = itemView.findViewById(R.id.date);
            imageView = itemView.findViewById(R.id.image);
            Option_Menu_Btn = itemView.findViewById(R.id.menu_btn);
        }
    }


    /*============================================================================================================================

                                                            Below Code is of Dialog

     ==============================================================================================================================*/
    AlertDialog alertDialog;
    /**
     * Views of the current player dialog. Each showDialog call overwrites these fields, so the
     * polling loop and listeners of an older dialog act on the newest dialog's views.
     */
    VideoView videos_View;
    Button mbuttonClose;
    LottieAnimationView lottieAnimationView;
    View dialogView;

    /**
     * True while playing. It starts true because playback begins on its own once prepared, and
     * each new dialog sets it again.
     */
    boolean clicked = true;

    TextView mtitleName, mcurrent, mtotal;
    FloatingActionButton mplay_pauseButton;
    FrameLayout videoviewwrapper;
    SeekBar mp3s_seekBar;

    /**
     * Builds a fresh dialog from the player layout, resets clicked to true, binds the views into
     * the shared fields, shows the dialog and then hands the path to the VideoView. Playback
     * starts later, once the player reports that it is prepared.
     */
    private void showDialog(int position) {
        dialogView = context.getLayoutInflater().inflate(R.layout.player_layout, null);
        alertDialog = new AlertDialog.Builder(context).create();
        clicked = true;

        videos_View = dialogView.findViewById(R.id.videoView);
        mcurrent = dialogView.findViewById(R.id.current);
        mtotal = dialogView.findViewById(R.id.total);
        mbuttonClose = dialogView.findViewById(R.id.btnClose);
        lottieAnimationView = dialogView.findViewById(R.id.anim);
        mtitleName = dialogView.findViewById(R.id.titleName);
        mplay_pauseButton = dialogView.findViewById(R.id.play_pauseButton);
        videoviewwrapper = dialogView.findViewById(R.id.videoViewWrapper);
        mp3s_seekBar = dialogView.findViewById(R.id.mp3seekBar);

        alertDialog.setView(dialogView);


        if (alertDialog != null) {
            alertDialog.show();

            // The stored path is parsed directly as the URI. The VideoView prepares it
            // asynchronously and then calls the prepared listener below.
            videos_View.setVideoURI(Uri.parse(file_list.get(position)));


            String name = new File(file_list.get(position)).getName();
            mtitleName.setText(name);


            videos_View.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        }
                    });

                    // Playback starts here, and setVideoProgress reads the duration here, because
                    // the duration is not known until the player is prepared.
                    videos_View.start();
                    lottieAnimationView.playAnimation();
                    lottieAnimationView.loop(true);
                    setVideoProgress();
                }
            });

            videos_View.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stops the animation from repeating. Setting clicked to false and showing the
                    // play icon make the next tap take the start branch.
                    lottieAnimationView.loop(false);
                    clicked = false;
                    mplay_pauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.white_play));
                }
            });

            mplay_pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // clicked decides the branch. When true, the tap pauses video and animation
                    // and shows the play icon. When false, it starts both again and shows the
                    // pause icon.
                    if (clicked) {
                        clicked = false;
                        mplay_pauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.white_play));
                        videos_View.pause();
                        lottieAnimationView.pauseAnimation();
                    } else {
                        clicked = true;
                        mplay_pauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.white_pause));
                        lottieAnimationView.playAnimation();
                        lottieAnimationView.loop(true);
                        videos_View.start();
                    }
                }
            });

//            Exit Button of Dialog

            mbuttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing also ends the polling loop, which stops reposting once its dialog
                    // is no longer showing.
                    alertDialog.dismiss();
                }
            });

        }


    }


    //    SettingUp Video Progression
    public void setVideoProgress() {

        // The seek bar's maximum is set to the duration in milliseconds, so its progress is the
        // playback position in milliseconds. A 185000 ms file shows a total of "03:05".
        mcurrent_pos = videos_View.getCurrentPosition();
        mtotal_duration = videos_View.getDuration();

        mtotal.setText(timeConversion((long) mtotal_duration));
        mcurrent.setText(timeConversion((long) mcurrent_pos));

        mp3s_seekBar.setMax((int) mtotal_duration);

        // A Handler made with no arguments runs its callbacks on the calling thread's looper, here
        // the thread that delivered onPrepared.
        final Handler handler = new Handler();
        final int delay = 100;

        // Polls every 100 ms and reposts itself while its dialog shows. An IllegalStateException
        // from the player stops the loop, because it is not reposted after the catch.
        final AlertDialog dialog = alertDialog;
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (!videos_View.isPlaying())
                        mcurrent_pos = 0;

                    // Each tick copies the current position, in milliseconds, to the time label
                    // and the seek bar.
                    mcurrent_pos = videos_View.getCurrentPosition();
                    mcurrent.setText(timeConversion((long) mcurrent_pos));
                    mp3s_seekBar.setProgress((int) mcurrent_pos);
                    if (dialog.isShowing())
                        handler.postDelayed(this, delay);

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, delay);

        mp3s_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the thumb is released, not on every progress change.
                // Progress is already in milliseconds, so it goes straight to seekTo.
                mcurrent_pos = seekBar.getProgress();
                videos_View.seekTo((int) mcurrent_pos);
            }
        });

    }

    //  conveting time
    public String timeConversion(long value) {
        // Splits milliseconds into hours, minutes and seconds, truncating each, and takes minutes
        // modulo 60 because whole hours go to the hour field. For 3,725,000 ms: 3725000 / 3600000
        // = 1 hour; 3725000 / 60000 = 62, and 62 % 60 = 2 minutes; 3725000 % 60000 = 5000, and
        // 5000 / 1000 = 5 seconds. The result is "01:02:05".
        String songTime;
        int dur = (int) value;
        int hrs = dur / 3600000;
        int mns = (dur / 60000) % 60;
        int scs = dur % 60000 / 1000;

        // Hours appear only when nonzero, so 185000 ms gives "03:05". A value of -1 gives "00:00",
        // since every part truncates to zero.
        if (hrs > 0) {
            songTime = String.format("%02d:%02d:%02d", hrs, mns, scs);
        } else {
            songTime = String.format("%02d:%02d", mns, scs);
        }
        return songTime;

    }


}
