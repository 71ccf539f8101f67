/*
 * Lists the ways an alert can notify, each tied to a drawable resource. fromOrdinal maps a stored
 * number back to a constant by declaration order and returns null when no constant has that
 * ordinal.
 */
package unnamed;

import com.dortavan.btcticker.R;

public enum NotificationStyle{
    NOTIFICATION(R.drawable.notification_sound),
    ALARM(R.drawable.alarm),
    SILENT(R.drawable.notification_silent);

    int soundResId;

    public int getSoundResId() {
        return soundResId;
    }

    private NotificationStyle(int soundResId) {
        this.soundResId = soundResId;
    }

    public static NotificationStyle fromOrdinal(int soundOrdinal){
        NotificationStyle res=null;
        for(NotificationStyle s:values()){
            if(s.ordinal()==soundOrdinal)
            {
                res=s;
                break;
            }
        }
        return res;
    }
}
