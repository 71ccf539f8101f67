package unnamed;

import android.view.View;

/**
 * Opens the ringtone picker on click. Other sound types leave the button without effect.
 */
class RingtoneClickListener implements View.OnClickListener {
   final AlertDetailFragment fragment;

   RingtoneClickListener(AlertDetailFragment fragment) {
      this.fragment=fragment;
   }

   /* (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
   @Override
   public void onClick(View v) {
      final NotificationStyle type=fragment.editor.getSoundType();
      //only sound types with a ringtone open the picker
      if(type==NotificationStyle.ALARM||type==NotificationStyle.NOTIFICATION) {
         fragment.pickRingtone();
      }
   }
}
