package tv.accedo.one.sdk.model;

import java.io.Serializable;

/**
 * This class holds information about the status of an application.
 */
public class ApplicationStatus implements Serializable {

    private Status status;
    private String message;

    /**
     * Status of the application.
     */
    public enum Status {
        ACTIVE,
        MAINTENANCE,
        UNKNOWN
    }

    public ApplicationStatus(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a subclass instance never equals a plain ApplicationStatus,
        // which keeps equals symmetric.
        if (ApplicationStatus.class != obj.getClass())
            return false;
        ApplicationStatus other = (ApplicationStatus) obj;
        if (message == null) {
            if (other.message != null)
                return false;
        } else if (!message.equals(other.message))
            return false;
        if (status != other.status)
            return false;
        return true;
    }

    /**
     * Optional message related to a {@link Status}.
     * @return The optional message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get the status of the application.
     * @return The current status of the application.
     */
    public Status getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses the same two fields as equals, and a null field adds 0. With both fields
        // null the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((message == null) ? 0 : message.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        return result;
    }

    @Override
	public String toString() {
        // The result spans two lines, with one field per line.
        return "status: " + status + "\n" + "message: " + message;
	}
}
