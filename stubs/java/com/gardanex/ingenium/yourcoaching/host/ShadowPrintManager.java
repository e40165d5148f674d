package com.gardanex.ingenium.yourcoaching.host;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (Robolectric shadow) for the device's print system, which Robolectric lacks: it takes
 * each print job that the app hands over and keeps its name, adapter and attributes.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {

    public static class Job {
        public final String name;
        public final PrintDocumentAdapter adapter;
        public final PrintAttributes attributes;

        Job(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            this.name = name;
            this.adapter = adapter;
            this.attributes = attributes;
        }
    }

    public static final List<Job> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobs.add(new Job(printJobName, documentAdapter, attributes));
        // Null here, where the real manager returns a PrintJob.
        return null;
    }
}
