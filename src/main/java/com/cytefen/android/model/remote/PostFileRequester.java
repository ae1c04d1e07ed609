/*
 * Uploads a body of known length and content type by POST, streaming the bytes from a
 * FileRequestHandler, and records the outcome in m_httpResponseCode and m_httpException. execute()
 * wraps the base call: an IOException sets the code to -1, an abort sets it to -2, and any other
 * throwable is reported along with connectivity info. After every attempt, logUploadMetrics
 * reports an exception whenever the code is not 200. The size label and the speed estimate come
 * from m_contentLength and from the active network type.
 */
package com.cytefen.android.model.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cytefen.android.framework.network.ApiRequester;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.Model;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * Executes HTTP POST Requests
 */
public final class PostFileRequester extends ApiRequester {
    public final FileRequestHandler m_requestHandler;
    public final String m_contentType;
    public final String m_contentDisposition;
    public final long m_contentLength;
    public final Context m_context;
    public final String m_workAppToken;
    /**
     * Null unless execute caught an IOException or AbortedException; when set, it becomes the
     * cause of the reported failure.
     */
    public Exception m_httpException;
    /**
     * Stays 0 until a response or a failure sets it: the HTTP code from onResponse, -1 for an
     * IOException, -2 for an abort.
     */
    public int m_httpResponseCode = 0;

    public PostFileRequester(URL url, OkHttpClient client, String name, String version,
            String workAppToken, String contentType, String contentDisposition, long contentLength,
            Context context, FileRequestHandler requestHandler, ResponseHandler responseHandler) {
        super(url, client, name, version, responseHandler);

        m_requestHandler = requestHandler;
        m_contentType = contentType;
        m_contentDisposition = contentDisposition;
        m_contentLength = contentLength;
        m_context =  context;
        m_workAppToken = workAppToken;
    }

    @Override
    public void buildRequest(final Request.Builder builder) {
        super.buildRequest(builder);

        // header() replaces any existing Content-Disposition value, unlike the addHeader call
        // below.
        builder.header("Content-Disposition", m_contentDisposition);

        if (m_workAppToken != null) {
            builder.addHeader("x-smar-as-ctxt", m_workAppToken);
        }

        builder.post(new RequestBody() {

            @Override
            public MediaType contentType() {
                // A null content type is passed to MediaType.parse as an empty string.
                return MediaType.parse(m_contentType != null ? m_contentType : "");
            }

            @Override
            public long contentLength() throws IOException {
                // Declared up front, so it should equal the number of bytes fillInput writes.
                return m_contentLength;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // An optional delay before streaming. An interrupt during it becomes an
                // InterruptedIOException, so execute records it as -1.
                if (Model.uploadDelay > 0) {
                    try {
                        Thread.sleep(Model.uploadDelay);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }

                m_requestHandler.fillInput(sink.outputStream());
            }
        });
    }

    @Override
    public void onResponse(Response response) {
        // A zero code is reported but still stored, which makes isPostSuccessful false.
        if (response.code() == 0) {
            String message = "response code equals to 0";
            MetricsReporter.getInstance().reportException(new Exception(), message);
        }

        m_httpResponseCode = response.code();
    }

    @Override
    public void execute() throws IOException, Transactional.AbortedException {
        long uploadStartTime = System.currentTimeMillis();
        try {
            super.execute();
        } catch (IOException | Transactional.AbortedException e) {
            // An aborted transaction is recorded as -2; every other caught IOException is recorded
            // as -1.
            m_httpResponseCode = e instanceof Transactional.AbortedException ? -2 : -1;
            m_httpException = e;
            throw e;
        } catch (Throwable t) {
            // Reporting is guarded so that a failure while reporting cannot replace the original
            // throwable t.
            try {
                String description = String.format("Upload failed with unexpected error, client connectivity info: %s", getClientConnectivityInfo());
                MetricsReporter.getInstance().reportException(new Exception(t), description);
            } catch (RuntimeException ignore) {
                // ignore exception caused by reporting failure.
            }
            // The declared checked exceptions are caught above, so only unchecked throwables reach
            // this point and can be rethrown as they are.
            throw t;
        } finally {
            try {
                // Runs after success and after failure alike, so every attempt is measured.
                logUploadMetrics(uploadStartTime);
            } catch (RuntimeException ignore) {
                // ignore exception caused by metrics reporting failure.
            }
        }
    }

    public Label getLabelFromContentLength() {
        // Thresholds are in bytes, tested from largest to smallest. For example, 12 MiB
        // (12,582,912 bytes) first meets the 10 MiB (10,485,760) test and gets the 10MB_15MB
        // label.
        if (m_contentLength >= 30 * 1024 * 1024) {
            return Label.UPLOAD_FILE_SIZE_30MB_PLUS;
        } else if (m_contentLength >= 25 * 1024 * 1024) {
            return Label.UPLOAD_FILE_SIZE_25MB_30MB;
        } else if (m_contentLength >= 20 * 1024 * 1024) {
            return Label.UPLOAD_FILE_SIZE_20MB_25MB;
        } else if (m_contentLength >= 15 * 1024 * 1024) {
            return Label.UPLOAD_FILE_SIZE_15MB_20MB;
        } else if (m_contentLength >= 10 * 1024 * 1024) {
            return Label.UPLOAD_FILE_SIZE_10MB_15MB;
        } else if (m_contentLength >= 5 * 1024 * 1024) {
            return Label.UPLOAD_FILE_SIZE_5MB_10MB;
        } else {
            return Label.UPLOAD_FILE_SIZE_UNDER_5MB;
        }
    }

    public boolean isPostSuccessful() {
        // Only exactly 200 counts as success, so 201 or 204 is treated as a failed upload.
        return m_httpResponseCode == 200;
    }

    public void logUploadMetrics(long uploadStartTime) {
        // Elapsed time is rounded up to whole seconds with a floor of 1: 1,500 ms gives 2 s, and
        // 200 ms gives 1 s.
        long uploadTimeInSec = Math.max((long)Math.ceil((System.currentTimeMillis() - uploadStartTime) / 1000.0), 1);

        // Bytes per second, rounded up. For example, 10,485,760 bytes over 40 s gives 262,144.
        long averageSpeedOfTransfer = uploadTimeInSec <= 0L ? Long.MAX_VALUE : (long)Math.ceil((double)m_contentLength / uploadTimeInSec);
        long maxDataSpeed = getClientMaxDataSpeedInBytesPerSecond();
        // Equals 262,144 bytes per second, so the 40-second example above is not below the
        // threshold.
        long minimumSpeedThresholdInBytes = 256 * 1024;

        Action action;

        boolean isUploadSuccessful = isPostSuccessful();
        boolean isFileSizeLarge = averageSpeedOfTransfer < minimumSpeedThresholdInBytes;
        boolean isWaitTimeLarge = uploadTimeInSec > 240;

        // The upload outcome is classified here but not reported.
        if (isUploadSuccessful) {
            if (isFileSizeLarge && isWaitTimeLarge) {
                int speedComparison = Long.compare(maxDataSpeed, averageSpeedOfTransfer * 10);
                action = Action.ABOUT;
            } else {
                action = Action.ABOUT;
            }
        } else if (isWaitTimeLarge) {
            int speedComparison = Long.compare(maxDataSpeed, averageSpeedOfTransfer * 10);
            action = Action.ABOUT;
        } else {
            action = Action.ABOUT;
        }

        // Get label for content length
        Label contentLabel = getLabelFromContentLength();

        // Only failures are reported. The description carries the code, the duration, the size and
        // the estimated network speed.
        if (!isUploadSuccessful) {
            String description =
                    String.format("Upload failed http response code: %d, duration(sec): %d, content-length(bytes):%d, client max data speed: %d",
                            m_httpResponseCode, uploadTimeInSec, m_contentLength, maxDataSpeed);

            // Keeps the exception caught in execute, if any, as the cause.
            Exception exception = m_httpException == null ? new Exception(description) :
                    new Exception(description, m_httpException);
            MetricsReporter.getInstance().reportException(exception, description);
        }
    }

    /**
     * Estimates the client's max data speed from the type of the active network.
     * @return max data speed in bytes per second, or 0 if unknown.
     */
    public long getClientMaxDataSpeedInBytesPerSecond() {
        // Stays 0 when a service or the active network is missing, for mobile subtypes without an
        // entry below, and for network types other than mobile and Wi-Fi.
        long result = 0L;
        ConnectivityManager connectivityManager = m_context.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            return result;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return result;
        }

        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        result = 12_800L;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        result = 11_520L;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        result = 128_000L;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        result = 179_200L;
                        break;
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                WifiManager wifiManager = m_context.getSystemService(WifiManager.class);
                if (wifiManager == null) {
                    return result;
                }
                // Link speed is taken as Mbps and widened to long before multiplying. For example,
                // 54 × 1,048,576 / 8 gives 7,077,888 bytes per second.
                result = (long) wifiManager.getConnectionInfo().getLinkSpeed() * 1_024 * 1_024 / 8; // Mbps to bytes per second
                break;
        }

        return result;
    }

    public String getClientConnectivityInfo() {
        ConnectivityManager connectivityManager = m_context.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            return "connectivity service is not available";
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "no default network is currently active";
        }

        // The NetworkInfo's own string form is used as-is in the failure description.
        return networkInfo.toString();
    }
}
