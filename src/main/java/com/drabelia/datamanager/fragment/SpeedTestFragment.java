/*
 * Runs a download speed test from one button. A click checks that the device is online, disables
 * the button and starts an AsyncTask. The task downloads the whole file, counts the bytes, times
 * the download and hands {bytes, nanoseconds} to onPostExecute, which enables the button again and
 * shows the speed and the amount downloaded. The views found in initGloble are shared between the
 * click handler and the task's callback on the main thread.
 */
package com.drabelia.datamanager.fragment;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drabelia.datamanager.DataMonitor.classes.TrafficUnitsUtil;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.objects.Utility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Speed test screen. Start downloads the test file from speed_test_url and shows the download
 * speed in Mbps and the amount downloaded.
 */
public class SpeedTestFragment extends Fragment {

    private static final String TAG = "SpeedTestFragment";
    private View mView;
    private Button mButtonStart;
    private TextView mTextSpeed;
    private TextView mTextDownloaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_speed_test, container, false);
        initGloble();
        return mView;
    }

    /**
     * Must run after mView is inflated, because every view is looked up from it.
     */
    public void initGloble() {
        TextView textTitle = mView.findViewById(R.id.text_speed_test_title);
        mButtonStart = mView.findViewById(R.id.button_start_test);
        mTextSpeed = mView.findViewById(R.id.text_speed);
        mTextDownloaded = mView.findViewById(R.id.text_downloaded);

        Typeface mTypefaceS = Typeface.createFromAsset(
                getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf");
        Typeface mTypefaceR = Typeface.createFromAsset(
                getActivity().getAssets(), "fonts/SourceSansPro-Regular.ttf");
        textTitle.setTypeface(mTypefaceS);
        mButtonStart.setTypeface(mTypefaceS);
        mTextSpeed.setTypeface(mTypefaceS);
        mTextDownloaded.setTypeface(mTypefaceR);

        mButtonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous result's amount is cleared before each attempt, including one that
                // ends offline.
                mTextDownloaded.setText("");
                if (!Utility.isOnline(getActivity())) {
                    mTextSpeed.setText(R.string.speed_test_offline);
                    // When offline, no task starts and the button stays enabled.
                    return;
                }
                // The button stays disabled while a download is running, so two tests never
                // overlap; onPostExecute enables it again.
                mButtonStart.setEnabled(false);
                mTextSpeed.setText(R.string.speed_test_running);
                startDownload(getString(R.string.speed_test_url));
            }
        });
    }

    /**
     * Downloads the test file off the main thread. The result is {bytes, nanoseconds}, or null
     * when the download failed.
     */
    private void startDownload(final String url) {
        new AsyncTask<Void, Void, long[]>() {
            @Override
            protected long[] doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    // Timing starts before the connection opens, so connecting and the server's
                    // first response count toward the measured time.
                    long start = System.nanoTime();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Any status other than 200 counts as a failure and reports null.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e(TAG, "Speed test answered " + connection.getResponseCode());
                        return null;
                    }
                    InputStream in = connection.getInputStream();
                    // The data is read and discarded; only its length is kept.
                    byte[] buffer = new byte[8192];
                    long bytes = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes += read;
                    }
                    in.close();
                    return new long[]{bytes, System.nanoTime() - start};
                } catch (Exception e) {
                    Log.e(TAG, "Speed test failed", e);
                    return null;
                } finally {
                    // Disconnects on every path, including the early non-200 return.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(long[] result) {
                // The task can finish after the fragment is detached, and getString needs a host;
                // in that case the result is dropped.
                if (!isAdded()) {
                    return;
                }
                // Enabled again before the result is checked, so a failed test can be run again.
                mButtonStart.setEnabled(true);
                if (result == null) {
                    mTextSpeed.setText(R.string.speed_test_failed);
                    return;
                }
                // Clamping to at least 1 ns keeps the division from being by zero.
                double seconds = Math.max(result[1], 1) / 1e9;
                // Bytes × 8 / 1e6 gives megabits; for example, 10,000,000 bytes in 2 s gives 80 /
                // 2 = "40.00".
                String mbps = String.format(Locale.US, "%.2f", result[0] * 8 / 1e6 / seconds);
                String downloaded = TrafficUnitsUtil.getTodayTraffic(result[0]).getValue() + " " + TrafficUnitsUtil.getTodayTraffic(result[0]).getPostfix();
                mTextSpeed.setText(getString(R.string.speed_test_speed, mbps));
                mTextDownloaded.setText(getString(R.string.speed_test_downloaded, downloaded));
            }
        }.execute();
    }
}
