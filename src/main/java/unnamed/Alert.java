package unnamed;

import static unnamed.Preconditions.requireNonNull;

/**
 * Base alert type. Source is fixed at construction, status starts ENABLED and kind starts as
 * NOTIFICATION.
 */
public abstract class Alert {

    /**
     * Same sentinel the price fetchers write on failure.
     */
    public static final Long NO_VALUE = Long.MIN_VALUE;
    private String label;
    /**
     * SharedPrefsAlertRepository uses value as the alert id and timestamp as the market id in
     * saveAll.
     */
    private Long value, timestamp;
    private AlertState status;
    private NotificationStyle kind = NotificationStyle.NOTIFICATION;

    public void setValue(Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    private final AlertType source;

    public Alert(AlertType source) {
        super();
        requireNonNull(source);
        this.source = source;
        this.status = AlertState.ENABLED;
    }

    public void setEnabled(final boolean enabled){
        this.status = enabled? AlertState.ENABLED : AlertState.DISABLED;
        
    }
    
    public void setStatus(final AlertState state){
        this.status = state;
    }
    
    /**
     * Any state other than ENABLED counts as not enabled.
     */
    public boolean isEnabled() {
        return this.status == AlertState.ENABLED;
    }

    public AlertState getStatus() {
        return status;
    }

    public void setKind(final NotificationStyle kind) {

        this.kind = kind;
    }

    public NotificationStyle getKind() {
        return kind;
    }

    public final AlertType getSource() {
        return source;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {

        this.label = label;
    }


}
