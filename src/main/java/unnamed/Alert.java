/*
 * Holds an alert's shared state: storage and market ids, ringtone URI, notification style and an
 * on/off status, with only the type fixed once constructed. The repository checks that id, type
 * and notification style are set before it stores an alert.
 */
package unnamed;

import static unnamed.Preconditions.requireNonNull;

/**
 * Base alert type. The type is fixed at construction, status starts ENABLED and the notification
 * style starts as NOTIFICATION.
 */
public abstract class Alert {

    /**
     * Equals Long.MIN_VALUE, the value the price fetchers write into a record when parsing fails.
     */
    public static final Long NO_VALUE = Long.MIN_VALUE;
    private String ringtoneUri;
    /**
     * Boxed and null until set; repository comparisons unbox them, so a null id or market id there
     * throws NullPointerException.
     */
    private Long id, marketId;
    private AlertState status;
    private NotificationStyle notificationStyle = NotificationStyle.NOTIFICATION;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setMarketId(Long marketId) {
        this.marketId = marketId;
    }

    public Long getMarketId() {
        return marketId;
    }

    private final AlertType type;

    public Alert(AlertType type) {
        super();
        requireNonNull(type);
        this.type = type;
        this.status = AlertState.ENABLED;
    }

    public void setEnabled(final boolean enabled){
        this.status = enabled? AlertState.ENABLED : AlertState.DISABLED;
        
    }
    
    public void setStatus(final AlertState state){
        this.status = state;
    }
    
    /**
     * Only ENABLED counts; DISABLED or any other state given to setStatus, even null, reads as
     * disabled.
     */
    public boolean isEnabled() {
        return this.status == AlertState.ENABLED;
    }

    public AlertState getStatus() {
        return status;
    }

    public void setNotificationStyle(final NotificationStyle notificationStyle) {

        this.notificationStyle = notificationStyle;
    }

    public NotificationStyle getNotificationStyle() {
        return notificationStyle;
    }

    public final AlertType getType() {
        return type;
    }

    public String getRingtoneUri() {
        return ringtoneUri;
    }

    public void setRingtoneUri(String ringtoneUri) {

        this.ringtoneUri = ringtoneUri;
    }


}
