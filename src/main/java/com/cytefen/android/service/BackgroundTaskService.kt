/*
 * Runs background processor work as JobScheduler jobs, with one job id per processor key.
 * handleTask schedules a job whose extras carry the key. When the job starts, onStartJob posts a
 * shared ongoing notification and hands handleIntent to a queue from the global Dispatcher. After
 * the work it removes the notification and calls jobFinished. requestCount is shared by all jobs
 * of this service instance, so one notification covers overlapping jobs. The queue is created in
 * onCreate, which must run before any job starts.
 */
package com.cytefen.android.service

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.PersistableBundle
import android.util.TypedValue
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.launcher.LauncherActivity
import com.cytefen.android.logger.Logger
import com.cytefen.android.pushnotifications.PushNotificationsManager
import com.cytefen.smsheet.async.Dispatcher
import java.util.concurrent.atomic.AtomicInteger

 /**
  * Runs background processor tasks as scheduled jobs.
  */
 @SuppressLint("SpecifyJobSchedulerIdRange")
 class BackgroundTaskService : JobService() {

     /**
      * Set in onCreate so that onStartJob can hand the work off and return without doing it
      * itself.
      */
     private lateinit var queue: Dispatcher.Queue
     /**
      * Counts jobs started but not yet finished: the notification is posted when this goes from 0
      * to 1 and cancelled when it falls back to 0.
      */
     private val requestCount = AtomicInteger()

     override fun onCreate() {
         super.onCreate()
         queue = Dispatcher.getGlobal().newSequentialQueue()

         Logger.d("BackgroundTaskService created")
     }

     /**
      * Returning true tells JobScheduler the work goes on after this returns, so jobFinished must
      * be called later; the finally block does that even if handleIntent throws. For example, two
      * overlapping jobs raise the count to 2, and only the second completion removes the
      * notification.
      */
     override fun onStartJob(params: JobParameters?): Boolean {
         showNotification()
         queue.execute { try {
             handleIntent(params)
         } finally {
             removeNotification()
             jobFinished(params, false)
         }
         }
         return true
     }

     fun removeNotification() {
         // decrement request count and remove notification if necessary
         if (requestCount.decrementAndGet() == 0) {
             // Id 1 is the same id that showNotification posts with.
             NotificationManagerCompat.from(this).cancel(1)
         }
     }

     /**
      * Returns without work when there are no params or the "key" extra is null or empty.
      */
     fun handleIntent(params: JobParameters?) {
         if (params == null) {
             return
         }

         val processorKey = params.extras.getString("key")

         if (processorKey.isNullOrEmpty()) {
             return
         }

         try {
             AppController.getInstance().backgroundProcessor.complete(this, processorKey)
         } catch (e: InterruptedException) {
             // Restores the interrupt flag so code further up on the queue thread can still see
             // the interruption.
             Thread.currentThread().interrupt()
         }
     }

     fun showNotification() {
         // Only the first of overlapping jobs builds and posts the notification. The count is
         // raised even when posting is skipped, which keeps it balanced with removeNotification.
         if (requestCount.getAndIncrement() == 0) {
             // create an intent for launching the app (not the background service)
             val contentIntent = PendingIntent.getActivity(this, 0, Intent(
                     this, LauncherActivity::class.java),
                     PendingIntent.FLAG_IMMUTABLE)
             val builder = NotificationCompat.Builder(this, PushNotificationsManager.Channel.Default.id)
             builder.setSmallIcon(R.mipmap.ic_branding_launcher)
             val typedValue = TypedValue()
             theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
             builder.setColor(typedValue.data)
             builder.setLocalOnly(true)
             // Secret visibility keeps the notification off the lock screen.
             builder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
             builder.setContentText(getString(R.string.notification_uploading_data))
             builder.setGroup(BackgroundTaskService::class.java.canonicalName)
             builder.setContentIntent(contentIntent)
             builder.setAutoCancel(false)
             builder.setOngoing(true)

             val notification = builder.build()
             // Without the notification permission the job still runs, but no notification is
             // shown.
             if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                     == PackageManager.PERMISSION_GRANTED) {
                 NotificationManagerCompat.from(this).notify(1, notification)
             }
         }
     }

     /**
      * Returning false asks JobScheduler not to reschedule a job that it stops early.
      */
     override fun onStopJob(params: JobParameters): Boolean {
         return false
     }

     companion object {

         fun handleTask(context: Context, processorKey: String) {
             val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

             // Each processor key has its own job id, so a task scheduled for another key does not
             // replace the pending job of this one; the same key again replaces its own job.
             val jobInfoBuilder = JobInfo.Builder(processorKey.hashCode(), ComponentName(context,
                     BackgroundTaskService::class.java.name))

             // The extras added here carry the key that handleIntent later reads back.
             val jobInfoToBuild = getBuilder(processorKey, jobInfoBuilder)
             scheduler.schedule(jobInfoToBuild.build())
         }

         /**
          * Stores the key under "key" in a new PersistableBundle and returns the same builder for
          * chaining.
          */
         fun getBuilder(key: String, builder : JobInfo.Builder) : JobInfo.Builder {
             val bundle = PersistableBundle()
             bundle.putString("key", key)
             return builder.setExtras(bundle)
         }

     }
 }
