/*
 * Lists the files saved for offline use in the app's private files directory and shows them in a
 * vertical list. The folder path is built from the client id in the "Mydata" preferences and the
 * intent's feature name, plus the course id when the intent marks an individual course. Each entry
 * name goes to AdapterOfflineContent along with the same feature, flag and course id, so every row
 * can rebuild its own path. When the folder does not exist, only the no-content message is shown.
 */
package com.gardanex.ingenium.yourcoaching;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class ActivityOfflineContent extends AppCompatActivity {
    RecyclerView rv_offline_content;
    TextView tv_title,tv_no_content;
    String course_id;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_content);

        rv_offline_content=findViewById(R.id.rv_offline_content);
        tv_title=findViewById(R.id.tv_title);
        tv_no_content=findViewById(R.id.tv_no_content);

        String feature_name=getIntent().getStringExtra("feature_name");
        String individual_course=getIntent().getStringExtra("individual_course");
        sharedPreferences=getSharedPreferences("Mydata",MODE_PRIVATE);
        String client_user_id=sharedPreferences.getString("client_user_id","null");

        File file;

        // The flag is compared as text, ignoring case. AdapterOfflineContent relaunches this
        // screen with "true" and a course folder name as course_id to drill into that course.
        if (individual_course.equalsIgnoreCase("true")){
            course_id=getIntent().getStringExtra("course_id");
            // The course title is stored in preferences under the bare course id, and "FILE NOT
            // FOUND" is shown when that key is absent.
            String course_title=sharedPreferences.getString(course_id,"FILE NOT FOUND");
            file=new File(getFilesDir()+"/"+client_user_id+"/"+feature_name+"/"+course_id+"/");
            tv_title.setText(course_title);
        }else {
            file=new File(getFilesDir()+"/"+client_user_id+"/"+feature_name+"/");
            tv_title.setText(feature_name);
        }

        if (file.exists()){
            // list() gives bare names, not paths, in no guaranteed order. requireNonNull throws if
            // the path exists but cannot be listed as a directory.
            ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(Objects.requireNonNull(file.list())));
            // On the feature-level branch course_id stays null. The adapter reads it only when
            // individual_course is "true".
            AdapterOfflineContent adapterOfflineContent=new AdapterOfflineContent(this,arrayList,feature_name,individual_course,course_id);
            rv_offline_content.setAdapter(adapterOfflineContent);
            rv_offline_content.setLayoutManager(new LinearLayoutManager(getApplicationContext(),RecyclerView.VERTICAL,false));
        }else {
            tv_no_content.setVisibility(View.VISIBLE);
        }

        ImageView iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
