/*
 * Counts today's steps and keeps the count in LocalUtils, matching it against a per-user
 * MemberDetailDBDay row and a server. onCreate sets up the sensors on a separate thread and starts
 * the ten-minute loop (GameThread), a repeating ten-second timer and a receiver for screen and
 * date broadcasts. Sensor events work out today's count from a baseline "last" and its timestamp
 * "time" in the "ixmevio_step" preferences. The loop uploads any gap between the row and
 * LocalUtils through updateInfo, and saveData then records it. The sensor callbacks, the loop and
 * the upload threads share the static total, the three step fields and the detector's static
 * CURRENT_SETP.
 */
package com.ixmevio.suzhou.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.DateUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.suzhou.activity.walk.db.MemberDetailDBDay;
import com.ixmevio.suzhou.util.ConsCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps today's step count from the best available sensor, persists it through LocalUtils and the
 * "ixmevio_step" preferences, and every ten minutes pushes the not-yet-uploaded part to the server.
 */
public class IxmevioStepService extends Service implements SensorEventListener {
    private NotificationManager nm;
    private NotificationCompat.Builder builder;
    private SensorManager sensorManager;
    private IxmevioStepDcretor stepDetector;
    private PowerManager.WakeLock mWakeLock;
    private TimeCount time;
    private SharedPreferences mySharedPreferences;
    private SharedPreferences.Editor editor;
    private BroadcastReceiver mBatInfoReceiver;
    private String time_0;
    private String time_1;
    /**
     * Length in milliseconds of each TimeCount round; every round restarts itself when it
     * finishes, so the timer keeps running in ten-second rounds.
     */
    private static int duration = 10 * 1000;
    private static int index = 0;
    /**
     * Which sensor feeds onSensorChanged: 0 for the cumulative step counter, 1 for the per-step
     * detector, -1 when the accelerometer goes to IxmevioStepDcretor and this listener gets no
     * events.
     */
    private static int stepSensor = -1;
    /**
     * Last raw value from the cumulative step counter. The screen-on and date-change handlers
     * store it as the new baseline.
     */
    public static int total = 0;
    /**
     * A "yyyy-MM-dd" date string, set in onCreate and reset by each loop pass before today's row
     * is looked up.
     */
    public static String today;

    /**
     * Step count held in today's row, as last read by the loop or by saveData.
     */
    private int uploadedSteps = 0;
    /**
     * Steps waiting to be posted by updateInfo. The loop sets this to the gap between LocalUtils
     * and the row, and it is cleared back to 0 after a success or a non-success reply.
     */
    private int toUploadSteps = 0;

    /**
     * LocalUtils' count as last read by the loop or saveData; updateInfo compares the server's
     * total against it.
     */
    public int total_steps = 0;
    /** The upload loop; it is ended when the service is destroyed, and a new one starts with the next service. */
    private Thread uploadLoop;

    @Override
    public void onCreate() {
        super.onCreate();
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Sensor lookup and registration, including the wake lock from getLock, run on their own
        // thread while onCreate goes on.
        Thread thread0 = new Thread(() -> {
            startStepDetector();
        });
        thread0.start();
        uploadLoop = new  Thread(new GameThread());
        uploadLoop.start();

        startTimeCount();

        // CURRENT_SETP is static on IxmevioStepDcretor, so reading it through stepDetector works
        // even before the fallback detector exists.
        initTodayData();
        initBroadcastReceiver();

        updateNotification("今日步数：" + LocalUtils.GetCurrentStep(this) + " 步");
        // onSensorChanged commits through this same editor field, and the screen and date handlers
        // replace it with a fresh one.
        mySharedPreferences = getSharedPreferences("ixmevio_step", Context.MODE_PRIVATE);
        editor = mySharedPreferences.edit();
    }

    private void initTodayData() {
        // Example: CURRENT_SETP 0 with 1200 stored gives 1200. CURRENT_SETP 500 with 0 stored
        // clears it to 0. Any other pair is left as it is.
        if (stepDetector.CURRENT_SETP == 0) {
            stepDetector.CURRENT_SETP = LocalUtils.GetCurrentStep(this);
        }else if(LocalUtils.GetCurrentStep(this) == 0){
            stepDetector.CURRENT_SETP = 0;
        }
    }

    /**
     * The receiver handles SCREEN_ON and DATE_CHANGED; SCREEN_OFF is in the filter but matches
     * neither branch.
     */
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_DATE_CHANGED);

        mBatInfoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    mySharedPreferences = getSharedPreferences("ixmevio_step",
                            Context.MODE_PRIVATE);
                    editor = mySharedPreferences.edit();
                    // A stored "last" of 0 means no baseline yet, so the current counter value
                    // becomes one. An existing baseline is kept so that total minus last stays
                    // today's count.
                    if (mySharedPreferences.getInt("last", 0) == 0) {
                        editor.putInt("last", total);
                        editor.putLong("time", System.currentTimeMillis());
                        editor.commit();
                    }
                } else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {

                    // The day is reset only when the counter reading is above today's stored
                    // count. Example: total 15000 and stored 3000 gives stored 0 and last 15000,
                    // so the next counter event counts from here.
                    if (total > LocalUtils.GetCurrentStep(IxmevioStepService.this)) {

                        LocalUtils.addcurrentData(IxmevioStepService.this, 0);
                        mySharedPreferences = getSharedPreferences("ixmevio_step",Context.MODE_PRIVATE);
                        editor = mySharedPreferences.edit();
                        editor.putInt("last", total);
                        editor.putLong("time", System.currentTimeMillis());
                        editor.commit();
                        updateNotification("今日步数：" + LocalUtils.GetCurrentStep(IxmevioStepService.this) + " 步");

                        Log.d("----?>", "DATE_CHANGE");
                        Toast.makeText(IxmevioStepService.this,"bodingserver" , Toast.LENGTH_LONG).show();

                    }
                }
            }

        };
        registerReceiver(mBatInfoReceiver, filter);

    }

    private void startTimeCount() {
        // Ten seconds with a tick each second; onFinish builds and starts a new TimeCount through
        // this method.
        time = new TimeCount(duration, 1000);
        time.start();
    }

    private void updateNotification(String content) {
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and nothing
        // else is done per start.
        return START_STICKY;
    }

    private void startStepDetector() {
        // On a repeat call the old accelerometer detector is unregistered and dropped before
        // sensors are chosen again.
        if (sensorManager != null && stepDetector != null) {
            sensorManager.unregisterListener(stepDetector);
            sensorManager = null;
            stepDetector = null;
        }
        // getLock releases any lock this service holds before taking a new one.
        getLock(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The step counter and step detector sensor types exist from API level 19, so older
        // devices go straight to the accelerometer.
        if (Build.VERSION.SDK_INT >= 19) {
            addCountStepListener();
        } else {
            addBasePedoListener();
        }
    }

    private void addCountStepListener() {
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // The order of preference is the cumulative counter, then the per-step detector, then the
        // accelerometer. stepSensor records the choice for onSensorChanged.
        if (countSensor != null) {
            stepSensor = 0;
            sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_UI);
        } else if (detectorSensor != null) {
            stepSensor = 1;
            sensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            addBasePedoListener();
        }
    }

    private void addBasePedoListener() {
        // In the accelerometer case stepSensor stays -1, so onSensorChanged ignores events. The
        // detector does the counting and calls onChange after it.
        stepDetector = new IxmevioStepDcretor(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        stepDetector.setOnSensorChangeListener(new IxmevioStepDcretor.OnSensorChangeListener() {
            @Override
            public void onChange() {
                updateNotification("今日步数：" + LocalUtils.GetCurrentStep(IxmevioStepService.this) + " 步");
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Counter case: values[0] is the count since the sensor last restarted. The branches below
        // decide whether to reset, start or continue today's count against the stored baseline.
        if (stepSensor == 0) {
            total = (int) event.values[0];
            int laststep = mySharedPreferences.getInt("last", 0);
            long lasttime = mySharedPreferences.getLong("time", 0);
            // When dateDif from the stored time to now is 1 or more, today's count and
            // CURRENT_SETP are cleared and the current reading becomes the new baseline.
            if (DateUtils.dateDif(new Date(lasttime), new Date()) >= 1) {
                IxmevioStepDcretor.CURRENT_SETP = 0;
                LocalUtils.addcurrentData(this, 0);


                editor.putInt("last", total);
                editor.putLong("time", System.currentTimeMillis());
                editor.commit();
                updateNotification("今日步数：" + LocalUtils.GetCurrentStep(this) + " 步");

            } else if (DateUtils.dateDif(new Date(lasttime), new Date()) < 0) {
                IxmevioStepDcretor.CURRENT_SETP = 0;
                editor.putInt("last", total);
                editor.putLong("time", System.currentTimeMillis());
                editor.commit();
                Toast.makeText(this, "本机时间与记录时间不符，记步数据已被清零", Toast.LENGTH_LONG).show();
                LocalUtils.addcurrentData(this, 0);
                updateNotification("今日步数：" + LocalUtils.GetCurrentStep(this) + " 步");

            } else if (laststep == 0) {
                IxmevioStepDcretor.CURRENT_SETP = 0;
                LocalUtils.addcurrentData(this, 0);

                editor.putInt("last", total);
                editor.putLong("time", System.currentTimeMillis());
                editor.commit();
                updateNotification("今日步数：" + LocalUtils.GetCurrentStep(this) + " 步");

            } else if (laststep < total) {
                editor.putLong("time", System.currentTimeMillis());
                editor.commit();

                stepDetector.CURRENT_SETP = total - laststep;
                LocalUtils.addcurrentData(this, total - laststep);
                updateNotification("今日步数：" + LocalUtils.GetCurrentStep(this) + " 步");


            } else if (laststep > total) {
                // The counter restarted (a reboot): today's count goes on from its stored value, and
                // "last" is rebased so that total - last is today's count again.
                int steps = LocalUtils.GetCurrentStep(this) + total;
                // Example: stored 450, then the counter restarts and reads 30. steps is 480 and
                // last becomes -450. A later reading of 40 takes the branch above: 40 - (-450) =
                // 490.
                editor.putInt("last", total - steps);
                editor.putLong("time", System.currentTimeMillis());
                editor.commit();
                stepDetector.CURRENT_SETP = steps;
                LocalUtils.addcurrentData(this, steps);
                updateNotification("今日步数：" + LocalUtils.GetCurrentStep(this) + " 步");


            }

        } else if (stepSensor == 1) {
            // Each step-detector event is one step, so the stored count goes up by one.
            stepDetector.CURRENT_SETP++;
            LocalUtils.addcurrentData(this, LocalUtils.GetCurrentStep(this) + 1);
            updateNotification("今日步数：" + LocalUtils.GetCurrentStep(this) + " 步");

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Writes CURRENT_SETP into LocalUtils as today's count.
     */
    private void save() {
        int tempStep = stepDetector.CURRENT_SETP;

        LocalUtils.addcurrentData(this, tempStep);


    }

    /**
     * Posts on a new thread. On success, a server total above total_steps replaces the local
     * count, the server's "time" is stored, and saveData records the row. On any other status,
     * LocalUtils goes back to total_steps minus toUploadSteps. Example: 800 local with 500 in the
     * row posts 300, and a failure sets 500.
     */
    public void updateInfo() {
        new Thread() {
            @Override
            public void run() {
                // Zero or a negative value posts nothing and is clamped to 0.
                if (toUploadSteps <= 0) {
                    toUploadSteps = 0;
                } else {
                    List<NameValuePair> pairsList = new ArrayList<>();
                    pairsList.add(new BasicNameValuePair("step", toUploadSteps + ""));
                    // Without a stored "time", start_time falls back to today's local midnight: the
                    // local clock (UTC plus the zone's offset) is floored to its day, and the offset
                    // is taken off again. Only the raw offset is used, not daylight time.
                    pairsList.add(new BasicNameValuePair("start_time", getSharedPreferences("step_bd", Context.MODE_PRIVATE).getString("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 86400000 * 86400000 - TimeZone.getDefault().getRawOffset())))));
                    // A null reply is ignored, so toUploadSteps stays set until the next loop pass
                    // works it out again.
                    String resultJsonString = HttpUtils.post("http://stepsync.example/walk/uploadStep", pairsList);
                    if (resultJsonString != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(resultJsonString);
                            int statusCode = jsonObject.optInt(ConsCode.STATUSCODE);
                            if (statusCode == ConsCode.SUCCESS) {
                                // This local total hides the static sensor reading of the same
                                // name.
                                int total = jsonObject.optInt("total");
                                if (total > total_steps) {
                                    LocalUtils.addcurrentData(DataApplication.getApp(), total);
                                    stepDetector.CURRENT_SETP = total;
                                }
                                LocalUtils.SetTime(DataApplication.getApp(), jsonObject.optString("time"));
                                saveData();
                            } else {
                                LocalUtils.addcurrentData(DataApplication.getApp(), total_steps - toUploadSteps);
                                toUploadSteps = 0;
                            }

                        } catch (JSONException e) {
                            // A malformed reply changes nothing; the next pass works out the gap
                            // again from the row.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Clears the pending amount, then changes today's row only when exactly one exists. The row's
     * old count goes to uploadedSteps and LocalUtils' current count is written in its place. With
     * no row or several rows, nothing is written and the loop rebuilds the row.
     */
    public void saveData() {
        toUploadSteps = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date(System.currentTimeMillis()));

        // This local today hides the static field; both use the same "yyyy-MM-dd" format.
        List<MemberDetailDBDay> dbModelBySQL = DataApplication.getApp().finalDb.findAllByWhere(MemberDetailDBDay.class, " uploadDate ='" + today + "' and userId = " + LocalUtils.getSuZhouUserData("id"));

        if (dbModelBySQL != null && dbModelBySQL.size() == 1) {
            uploadedSteps = dbModelBySQL.get(0).getStepCount();
            total_steps = LocalUtils.GetCurrentStep(DataApplication.getApp());
            dbModelBySQL.get(0).setStepCount(total_steps);
            DataApplication.getApp().finalDb.update(dbModelBySQL.get(0));
        }
    }

    @Override
    public void onDestroy() {
        this.stopForeground(true);
        // The next service counts and uploads on its own; this one's loop, listeners, receiver,
        // timer and wake lock would stay beside the next one's.
        uploadLoop.interrupt();
        // Both listeners are removed because either may be registered, depending on which sensor
        // was chosen.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager.unregisterListener(stepDetector);
        }
        unregisterReceiver(mBatInfoReceiver);
        time.cancel();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Start itself again so step counting keeps running
        Intent intent = new Intent(this, IxmevioStepService.class);
        startService(intent);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Any held lock is released and replaced by a reference-counted partial wake lock. From hour 7
     * to 22 it is taken with a 300000 ms (five-minute) timeout. Otherwise it stays held until
     * onDestroy or the next call releases it.
     */
    synchronized private PowerManager.WakeLock getLock(Context context) {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld())
                mWakeLock.release();
            mWakeLock = null;
        }
        if (mWakeLock == null) {
            PowerManager mgr = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, IxmevioStepService.class
                    .getName());
            mWakeLock.setReferenceCounted(true);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour < 23 && hour > 6) {
                mWakeLock.acquire(300000);
            } else {
                mWakeLock.acquire();
            }
        }
        return (mWakeLock);
    }
    /**
     * Loop body of uploadLoop. It sleeps ten minutes, then for a logged-in user brings today's row
     * and LocalUtils' count into line, uploading any gap.
     */
    private class GameThread implements Runnable {

        private List<MemberDetailDBDay> dbModelBySQL;

        @Override
        public void run() {
            // threadFlag is written as "0" once at start and again on every pass.
            DataApplication.setStringValue("threadFlag", "0");
            while (!Thread.currentThread().isInterrupted()) {
                DataApplication.setStringValue("threadFlag", "0");
                try {
                    // An interrupt during the sleep sets the flag again, so the pass that follows
                    // still runs once and the while test then ends the loop.
                    Thread.sleep(10 * 60 * 1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                today = sdf.format(new Date(System.currentTimeMillis()));
                if (LocalUtils.isSuZhouUserLogin()) {
                    dbModelBySQL = DataApplication.getApp().finalDb.findAllByWhere(MemberDetailDBDay.class, "uploadDate ='" + today + "' and userId = " + LocalUtils.getSuZhouUserData("id"));
                    if (dbModelBySQL != null) {
                        // One row: LocalUtils ahead of the row uploads the difference, e.g. 800
                        // against 500 posts 300. LocalUtils behind the row raises CURRENT_SETP to
                        // the row's count, without changing LocalUtils.
                        if (dbModelBySQL.size() == 1) {
                            uploadedSteps = dbModelBySQL.get(0).getStepCount();
                            total_steps = LocalUtils.GetCurrentStep(DataApplication.getApp());
                            if (total_steps > uploadedSteps) {
                                toUploadSteps = total_steps - uploadedSteps;
                                updateInfo();
                            } else if (total_steps < uploadedSteps) {
                                stepDetector.CURRENT_SETP = uploadedSteps;
                            }
                        } else {
                            // Duplicate rows are replaced by one row holding total_steps as left
                            // by an earlier pass of today. With no row, today has just begun (or
                            // the user changed): the new row starts at 0, so the next pass uploads
                            // the day's steps.
                            for (MemberDetailDBDay memberDetailDBDay : dbModelBySQL) {
                                // Every matching row is removed before the single replacement is
                                // saved.
                                DataApplication.getApp().finalDb.delete(memberDetailDBDay);
                            }
                            MemberDetailDBDay memberDetailDBDay = new MemberDetailDBDay();
                            memberDetailDBDay.setUserId(Integer.parseInt(LocalUtils.getSuZhouUserData("id")));
                            memberDetailDBDay.setStepCount(dbModelBySQL.isEmpty() ? 0 : total_steps);
                            memberDetailDBDay.setUploadDate(today);
                            DataApplication.getApp().finalDb.save(memberDetailDBDay);
                        }
                    } else {
                        // A null result is handled like a missing row: a new row at 0 is saved.
                        // updateInfo is then called when the count is positive, and it posts
                        // whatever toUploadSteps holds.
                        MemberDetailDBDay memberDetailDBDay = new MemberDetailDBDay();
                        memberDetailDBDay.setUserId(Integer.parseInt(LocalUtils.getSuZhouUserData("id")));
                        memberDetailDBDay.setStepCount(0);
                        memberDetailDBDay.setUploadDate(today);
                        DataApplication.getApp().finalDb.save(memberDetailDBDay);
                        uploadedSteps = 0;
                        total_steps = LocalUtils.GetCurrentStep(DataApplication.getApp());
                        if (total_steps > 0) {
                            updateInfo();
                        }
                    }
                }

            }

        }

    }
    /**
     * Ten-second CountDownTimer that does nothing on its ticks and, when it finishes, hands over
     * to a new one through startTimeCount.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The finished timer is cancelled before its replacement is created and started.
            time.cancel();
            startTimeCount();

        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }


}
