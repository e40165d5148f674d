/*
 * Binds offline file or course-folder names to list rows and decides what tapping a row does. Each
 * row rebuilds its file path from the files directory, the client id in the "Mydata" preferences,
 * the feature name and, for an individual course, the course id. It reads the display title from
 * preferences under the matching relative key. For the "Course" feature at list level, rows are
 * course folders that show a file count and open ActivityOfflineContent for that course. Other
 * rows are media files with a Glide thumbnail and duration, and they go through playVideo, which
 * plays a file only while it is within the validity window.
 */
package com.gardanex.ingenium.yourcoaching;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class AdapterOfflineContent extends RecyclerView.Adapter<AdapterOfflineContent.IndexViewHolder> {
    Context context;
    String feature_name,individual_course,course_id;
    /**
     * The constructor replaces this empty list with the caller's list itself, so getItemCount
     * reflects that same list.
     */
    ArrayList<String> content_array= new ArrayList<>();
    private final LayoutInflater inflater;

    public AdapterOfflineContent(Context context, ArrayList<String> content,String feature_name,String individual_course,String course_id) {
        this.context=context;
        this.content_array=content;
        this.feature_name=feature_name;
        this.individual_course=individual_course;
        this.course_id=course_id;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public IndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_offline_content,parent,false);
        return new IndexViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IndexViewHolder Index_holder, int position) {
        String file_name=content_array.get(position);
        // This is a one-element array so the click listener below can read a file that is assigned
        // inside the branches. In the course-folder branch it stays null, but that branch's click
        // never calls playVideo.
        final File[] file = {null};

        SharedPreferences sharedPreferences= context.getSharedPreferences("Mydata",Context.MODE_PRIVATE);
        String client_user_id=sharedPreferences.getString("client_user_id","null");

        String full_file_name;

        if (feature_name.equalsIgnoreCase("Course")){
            if (individual_course.equalsIgnoreCase("true")) {
                // The title key mirrors the relative path, for example
                // "Course/<course_id>/<file_name>".
                full_file_name = sharedPreferences.getString(feature_name+"/"+course_id+"/"+file_name, "FILE NOT FOUND");
                file[0] = new File(context.getFilesDir()+"/"+client_user_id+"/"+feature_name+"/"+course_id+"/"+file_name);
                Glide.with(context).load(file[0]).into(Index_holder.iv_file);
                String duration=getDuration(file[0]);
                Index_holder.tv_duration.setText(duration);
            }else {
                // The title key here is the bare folder name, which is the same key
                // ActivityOfflineContent uses for course_title once this folder name is passed on
                // as course_id.
                full_file_name = sharedPreferences.getString(file_name, "FILE NOT FOUND");
                Glide.with(context).load(R.drawable.course_thumbnail).into(Index_holder.iv_file);
                File f = new File(context.getFilesDir()+"/"+client_user_id+"/"+feature_name+"/"+file_name+"/");
                // The count stays 0 when the folder is missing.
                int file_count = 0;
                if (f.exists()) {
                    for (String s : Objects.requireNonNull(f.list())) {
                        file_count++;
                    }
                }
                // The plural form is used only above one, so 3 gives "3 offline files available"
                // while 1 and 0 give the singular, as in "0 offline file available".
                if (file_count>1)
                    Index_holder.tv_duration.setText(file_count+" offline files available");
                else
                    Index_holder.tv_duration.setText(file_count+" offline file available");
            }
        }else {
            // For features other than Course, the key is "<feature_name>/<file_name>" and the file
            // sits directly in the feature folder.
            full_file_name = sharedPreferences.getString(feature_name + "/" + file_name, "FILE NOT FOUND");
            file[0] = new File(context.getFilesDir() + "/" + client_user_id + "/" + feature_name + "/" + file_name);
            Glide.with(context).load(file[0]).into(Index_holder.iv_file);
            String duration=getDuration(file[0]);
            Index_holder.tv_duration.setText(duration);
        }

        Index_holder.tv_file_name.setText(full_file_name);

        // A new listener is set on every bind, replacing the one left on a recycled holder.
        Index_holder.object_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feature_name.equalsIgnoreCase("Course")){
                    if (individual_course.equalsIgnoreCase("true")) {
                        playVideo(file[0]);
                    }else {
                        // Drills into the tapped course folder: its name becomes course_id and
                        // individual_course becomes "true", so the new screen lists that folder's
                        // files. FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is
                        // not an Activity.
                        Intent intent=new Intent(context,ActivityOfflineContent.class);
                        intent.putExtra("feature_name",feature_name);
                        intent.putExtra("individual_course","true");
                        intent.putExtra("course_id",file_name);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }else {
                    playVideo(file[0]);
                }
            }
        });
    }

    /**
     * Returns "Duration: HH:MM:SS"; for a file that is not valid media, or with no duration
     * metadata (a partial download, a file that is not a video), the default 00:00:00 is kept.
     * The retriever is released either way. Example: 3,725,000 ms gives 01:02:05.
     */
    public String getDuration(File file) {
        // This default survives whenever any step in the try block throws.
        String duration="00:00:00";
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, Uri.fromFile(file));
            String durationMillis = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long time = Long.parseLong(durationMillis);
            duration = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time) % 60,
                    TimeUnit.MILLISECONDS.toMinutes(time) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(time) % 60);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "Duration: "+duration;
    }

    /**
     * A file counts as valid when now minus its last-modified time is strictly less than the
     * validity period in days. With the default of 15 days (1,296,000,000 ms), a file modified 16
     * days ago gets the dialog instead of playback, and an age exactly equal to the period also
     * counts as expired.
     */
    public void playVideo(File file){
        if (file.exists()) {
            Long current_time = System.currentTimeMillis();
            Date date = new Date(file.lastModified());
            Long lastModifiedTime = date.getTime();
            SharedPreferences sharedPreferences = context.getSharedPreferences("Mydata", Context.MODE_PRIVATE);
            // The stored value must be a whole number of days for parseLong.
            String offlineDataValidity = sharedPreferences.getString("offline_data_validity","15");
            long validityPeriodMillis = TimeUnit.DAYS.toMillis(Long.parseLong(offlineDataValidity));
            if ((current_time - lastModifiedTime) < validityPeriodMillis) {
                Toast.makeText(context,"Playing offline",Toast.LENGTH_SHORT).show();
                // The player receives the file's absolute path, and the new-task flag is needed
                // for the same non-Activity context reason as above.
                Intent intent = ActivityExoPlayerLatest.getStartIntent(context, file.getAbsolutePath(), "studybin");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else{
                showDialogue();
            }
        } else {
            Toast.makeText(context,"File does not exist.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return content_array.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the four row views, looked up once for each inflated row.
     */
    public static class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView tv_file_name,tv_duration;
        ImageView iv_file;
        LinearLayout object_layout;

        public IndexViewHolder(View itemView) {
            super(itemView);
            tv_file_name=itemView.findViewById(R.id.tv_file_name);
            tv_duration=itemView.findViewById(R.id.tv_duration);
            iv_file=itemView.findViewById(R.id.iv_file);
            object_layout=itemView.findViewById(R.id.object_layout);
        }
    }

    /**
     * Shows an info dialog with only the "Okay" button visible, because the negative button is
     * hidden. The dialog is not cancelable, so tapping that button is the only way to dismiss it.
     * The layout is inflated against the LinearLayout to get its layout params without attaching,
     * then added by hand.
     */
    public void showDialogue(){
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        View dialog_view = LayoutInflater.from(context).inflate(R.layout.layout_info_dialogue,linearLayout, false);
        TextView tv_heading=dialog_view.findViewById(R.id.tv_heading);
        TextView tv_positive=dialog_view.findViewById(R.id.tv_positive);
        TextView tv_negative=dialog_view.findViewById(R.id.tv_negative);

        tv_negative.setVisibility(View.GONE);
        tv_heading.setText("Please open the application to automatically verify if you still have acces to this file in order to view it offline again.");
        tv_positive.setText("Okay");

        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        linearLayout.addView(dialog_view);
        dialog.setView(linearLayout);
        dialog.setCancelable(false);
        dialog.show();
    }
}
