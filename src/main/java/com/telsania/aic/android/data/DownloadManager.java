/*
 * Tracks one download job per catalog id in a single shared instance; a job holds a notification
 * id, the threads doing the work and an alive flag. addJob registers a job, stopJob clears the
 * flag and interrupts the job's running threads, and processing code polls isAlive to stop early.
 */
package com.telsania.aic.android.data;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManager {

    private static DownloadManager instance = null;

    private HashMap<String, Job> jobs;

    public static DownloadManager getInstance(){

        if (instance == null){
            instance = new DownloadManager();
            instance.jobs = new HashMap<>();
        }

        return instance;

    }

    /**
     * Replaces any earlier job for the same catalog and starts it alive with only the given
     * thread.
     */
    public void addJob(String catalogID, int notiId, Thread thread){

        Job job = new Job();

        job.notiId = notiId;

        job.ts = new ArrayList<>();
        job.ts.add(thread);

        job.alive = true;

        this.jobs.put(catalogID, job);

    }

    /**
     * Ignored for catalogs without a registered job.
     */
    public void addThreadToJob(String catalogId, Thread t){

        if (this.jobs.containsKey(catalogId)){

            Job job = this.jobs.get(catalogId);

            if (job.ts != null) {

                job.ts.add(t);

            }

        }

    }

    /**
     * The job stays in the map after stopping, so isAlive keeps returning false for that catalog
     * until addJob replaces it; unknown ids return null.
     */
    public Job stopJob(String catalogId){

        if (this.jobs.containsKey(catalogId)){

            Job job = this.jobs.get(catalogId);

            job.alive = false;

            if (job.ts != null) {

                for (int i = 0; i < job.ts.size(); i++){

                    Thread t = job.ts.get(i);

                    if (t != null && t.isAlive()){

                        t.interrupt();

                    }

                }

            }

            return job;

        } else
            return null;

    }

    // Catalogs without a registered job are treated as alive
    public boolean isAlive(String catalogId){

        if (this.jobs.containsKey(catalogId)){

            Job job = this.jobs.get(catalogId);
            return job.alive;

        } else {

            return true;

        }

    }

    public class Job {

        public int notiId;
        public ArrayList<Thread> ts;
        public boolean alive;

    }

}
