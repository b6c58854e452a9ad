package app.model;

import android.text.TextUtils;

/**
 * What was played or looked at when an error came, as an SQM error event carries it: the content,
 * recording or asset id as Info1 and a name or message as Info2. ServiceErrorHandler holds the
 * current and the pending one.
 */
public class ErrorInfo {

    private String info1;
    private String info2;
    private Runnable listener;

    public String getInfo1() {
        return info1;
    }

    public String getInfo2() {
        return info2;
    }

    /**
     * The info that a report about the content as a whole (a movie or series code) carries; there
     * is one level only, so this one.
     */
    public ErrorInfo getParent() {
        return this;
    }

    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    public void setContentId(String contentId) {
        info1 = contentId;
    }

    public void setRecordingId(String recordingId) {
        info1 = recordingId;
    }

    public void setAssetId(String assetId) {
        info1 = assetId;
    }

    public void setSupportedAssetId(String assetId) {
        info1 = assetId;
    }

    public void setOfflineVod(String contentId) {
        info1 = contentId;
    }

    public void setOfflineRecording(String recordingId) {
        info1 = recordingId;
    }

    public void setName(String name) {
        info2 = name;
    }

    public void setChannelName(String channelName) {
        info2 = channelName;
    }

    public void setErrorMessage(String errorMessage) {
        info2 = errorMessage;
    }

    public void setException(Exception exception) {
        setThrowable(exception);
    }

    public void setThrowable(Throwable throwable) {
        info2 = throwable != null ? String.valueOf(throwable.getMessage()) : info2;
    }

    public void setVod(String contentId, String title, String subtitle) {
        info1 = contentId;
        info2 = TextUtils.isEmpty(subtitle) ? title : String.format("%s; %s", title, subtitle);
    }

    public void setRecording(String recordingId, String channelName) {
        info1 = recordingId;
        info2 = channelName;
    }

    public void setPvrInfo(String pvrId, String channelName) {
        setRecording(pvrId, channelName);
    }
}
