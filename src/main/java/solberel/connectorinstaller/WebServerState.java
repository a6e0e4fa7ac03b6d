package solberel.connectorinstaller;

/**
 * The state of a web server: started, stopped or unknown (a new state is
 * unknown), and apart from that whether its NT service is disabled.
 */
public class WebServerState {

    private static final int UNKNOWN = 0;
    private static final int STARTED = 1;
    private static final int STOPPED = 2;

    private int state = UNKNOWN;
    private boolean disabled = false;

    public void setStarted() {
        state = STARTED;
    }

    public void setStopped() {
        state = STOPPED;
    }

    public void setUnknown() {
        state = UNKNOWN;
    }

    public void setDisabled() {
        disabled = true;
    }

    public boolean isStarted() {
        return state == STARTED;
    }

    public boolean isStopped() {
        return state == STOPPED;
    }

    public boolean isUnknown() {
        return state == UNKNOWN;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String toString() {
        String s = isStarted() ? "started" : isStopped() ? "stopped" : "unknown";
        return disabled ? s + ", disabled" : s;
    }
}
